/*
 * Reuses YLVideoJSON's fields and signature unchanged under a distinct type.
 */
package li.yapp.sdk.features.video.data.api

internal class YLVideoDetailJSON : YLVideoJSON()
