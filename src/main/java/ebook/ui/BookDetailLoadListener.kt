package ebook.ui

import io.reactivex.functions.Consumer
import li.yapp.sdk.features.ebook.data.api.YLBookDetailJSON
import li.yapp.sdk.features.ebook.presentation.view.YLBookDetailFragment

/**
 * kind 0 handles a loaded book detail, any other kind handles a load error.
 */
class BookDetailLoadListener(
    private val fragment: YLBookDetailFragment,
    private val kind: Int
) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            // Kind 0 expects a YLBookDetailJSON. Any other value type throws ClassCastException.
            0 -> fragment.onBookDetailLoaded(value as YLBookDetailJSON)
            else -> {
                // The user only sees a reload snackbar, never the error message.
                val throwable = value as Throwable
                fragment.showReloadDataErrorSnackbar()
            }
        }
    }
}
