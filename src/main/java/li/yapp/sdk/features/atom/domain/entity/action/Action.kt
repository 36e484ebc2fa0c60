/*
 * Holds a url and its mime type, compared by value.
 */
package li.yapp.sdk.features.atom.domain.entity.action

import android.net.Uri

data class Action(val url: Uri, val mimeType: String)
