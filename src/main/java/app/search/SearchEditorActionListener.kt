/*
 * Handles the keyboard's Done action on a bio search bar. It hides the keyboard and builds a copy
 * of the bar's link with the keyword URL-encoded twice and appended. It then passes that copy, the
 * bar's original href and the keyword to the bar's callback for redirection.
 */
package app.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import li.yapp.sdk.features.telretor.data.YLBioSearchBarCell
import li.yapp.sdk.model.gson.YLLink
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class SearchEditorActionListener(val searchBar : YLBioSearchBarCell) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Other actions return false, so the TextView falls back to its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The view must be non-null here, or the !! throws.
            searchBar.callback?.hideSoftwareKeyboard(v!!)
            // An empty href skips the redirect, yet Done is still reported as handled.
            if (searchBar.link._href.isNotEmpty()) {
                val finalLink = createLinkFor(searchBar)
                try {
                    var encodedUriText =
                        URLEncoder.encode(searchBar.keyword, "utf-8")
                    // Encoding twice turns the keyword "a b" into "a+b" and then "a%2Bb", and a
                    // literal % into %25 and then %2525.
                    encodedUriText = URLEncoder.encode(encodedUriText, "utf-8")
                    // The keyword is appended with no separator, so the href must already end
                    // where the value belongs, such as after "q=".
                    finalLink?._href = finalLink?._href + encodedUriText
                } catch (e: UnsupportedEncodingException) {
                    // the link keeps its href without the keyword
                }
                searchBar.callback?.let{cb ->
                    finalLink?.let{link ->
                        cb.redirectFromSearchEntry(link,
                            searchBar.link._href,
                            searchBar.keyword
                        )
                    }
                }
            }
            return true
        }
        return false
    }


    // Copies the cell's link, defaulting an empty type to JSON.
    private fun createLinkFor(cell: YLBioSearchBarCell): YLLink? = cell.link.run {
        YLLink().also { link ->
            link._href = _href
            link._type = _type
            link._title = _title
            link._rel = _rel
            if (_type.isEmpty()) {
                link._type = "application/json"
            }
        }
    }
}
