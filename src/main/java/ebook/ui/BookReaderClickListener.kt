package ebook.ui

import android.view.View
import li.yapp.sdk.features.ebook.presentation.view.YLBookReaderActivity

/**
 * kind 0 closes the reader, any other kind reloads the book data.
 */
class BookReaderClickListener(
    private val activity: YLBookReaderActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any kind other than 0 reloads using the value from bookDataLazy.
        when (kind) {
            0 -> activity.finish()
            else -> activity.viewModel.loadData(activity, activity.bookDataLazy.value)
        }
    }
}
