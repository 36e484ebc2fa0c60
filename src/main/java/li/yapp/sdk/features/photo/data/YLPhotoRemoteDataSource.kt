/*
 * Passes photo list and detail requests straight to YLService and returns the parsed YLPhotoJSON
 * unchanged for the repository to map.
 */
package li.yapp.sdk.features.photo.data

import li.yapp.sdk.features.photo.data.api.YLPhotoJSON
import li.yapp.sdk.model.api.YLService

internal class YLPhotoRemoteDataSource(
    private val service: YLService
){
    suspend fun requestContents(id:String): YLPhotoJSON {
        return service.requestPhotoContents(id)
    }
    suspend fun requestDetailContents(id:String,detailId:String):YLPhotoJSON{
        return service.requestPhotoDetailContents(id,detailId)
    }
}
