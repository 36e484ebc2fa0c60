/*
 * Detail screen model: feed id, title, cells, and whether cells render square.
 */
package li.yapp.sdk.features.photo.domain.entity

data class YLPhotoDetailInfo(
    val id: String = "" ,
    val title: String = "",
    val cells: List<YLPhotoDetailCell> = emptyList(),
    val isSquare: Boolean = false
)
