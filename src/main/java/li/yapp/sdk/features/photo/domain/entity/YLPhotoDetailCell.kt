/*
 * Detail-screen cell built from one feed entry: content, id, title, summary, link and cell type,
 * all defaulting to empty.
 */
package li.yapp.sdk.features.photo.domain.entity

import li.yapp.sdk.model.gson.YLContent
import li.yapp.sdk.model.gson.YLLink

data class YLPhotoDetailCell(
    val content: YLContent = YLContent() ,
    val id: String = "" ,
    val title: String = "" ,
    val summary: String = "",
    val link: YLLink = YLLink() ,
    val cellType: String = ""
)
