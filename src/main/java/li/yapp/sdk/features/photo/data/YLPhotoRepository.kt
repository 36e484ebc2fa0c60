/*
 * Maps photo feeds fetched through YLPhotoRemoteDataSource into domain models, with one cell per
 * feed entry in the same order. Detail results also get a square-cell flag read from the feed's
 * categories.
 */
package li.yapp.sdk.features.photo.data

import li.yapp.sdk.features.photo.domain.entity.YLPhotoCell
import li.yapp.sdk.features.photo.domain.entity.YLPhotoDetailCell
import li.yapp.sdk.features.photo.domain.entity.YLPhotoDetailInfo
import li.yapp.sdk.features.photo.domain.entity.YLPhotoInfo
import li.yapp.sdk.model.gson.YLCategoryList

internal class YLPhotoRepository(
    private val remoteDataSource: YLPhotoRemoteDataSource
){
    suspend fun requestPhotoInfo(id:String): YLPhotoInfo {
        // Keeps only each entry's first link and drops any others.
        return remoteDataSource.requestContents(id).feed.let {feed->
            YLPhotoInfo(
                id = feed.id ,
                title = feed.title ,
                cells = feed.entry.map{ entry->
                    YLPhotoCell(
                        content = entry.content ,
                        title = entry.title ,
                        link = entry.link[0] ,
                    )
                }
            )
        }
    }

    suspend fun requestDetailPhotoInfo(id:String,detailId: String):YLPhotoDetailInfo{
        // Unlike the list mapping, this also copies each entry's id, summary and cell_type, then
        // computes isSquare.
        return remoteDataSource.requestDetailContents(id = id, detailId = detailId).feed.let{ feed->
            YLPhotoDetailInfo(
                id        = feed.id ,
                title     = feed.title ,
                cells     = feed.entry.map { entry -> YLPhotoDetailCell(
                    content  = entry.content ,
                    id       = entry.id ,
                    title    = entry.title ,
                    summary  = entry.summary ,
                    link     = entry.link[0] ,
                    cellType = entry.cell_type ,
                ) } ,
                isSquare  = isSquareStyle(categoryList = feed.category)
            )
        }
    }

    /**
     * 詳細画面でセル形状が正方形かどうかを判別する
     */
    fun isSquareStyle(categoryList: YLCategoryList) : Boolean{
        // The first category whose scheme ends in a "style" segment decides the result, and later
        // categories are ignored.
        for (category in categoryList) {
            // Dropping empty segments lets a trailing slash, as in "x/style/", still end in
            // "style".
            val segments = category.scheme.split("/").filter { it.isNotEmpty() }
            if(segments.lastOrNull() == "style"){
                // An even term means square: "2" gives 2 and 1 = 0, so true, while "3" gives 1, so
                // false. A non-numeric term makes toInt throw.
                return (category.term.toInt() and 0x1) <= 0
            }
        }
        return false
    }
}
