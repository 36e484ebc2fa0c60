/*
 * Holds one video item, built by YLVideoRepository from a feed entry; linkUri is Uri.EMPTY for a
 * blank href.
 */
package li.yapp.sdk.features.video.domain.entry

import android.net.Uri

internal data class YLVideoContent(
    val id: String,
    val title: String,
    val linkUri: Uri,
    val linkType: String?,
    val imageUrlString: String,
    val imageType: String
)
