/*
 * Turns a tap on a series list row into a book selection on the fragment's view model, using the
 * row position as the index.
 */
package ebook.ui

import android.view.View
import android.widget.AdapterView
import li.yapp.sdk.features.ebook.domain.entity.YLBookSeriesCell
import li.yapp.sdk.features.ebook.presentation.view.YLBookFragment

class BookSeriesItemClickListener(private val fragment: YLBookFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val adapter = fragment.seriesAdapter
        // The tap is ignored when the adapter is missing or has no cell at that position.
        if (adapter != null && (adapter.getItem(position) as YLBookSeriesCell?) != null) {
            val model = fragment.getBookViewModel()
            model?.selectBook(position)
        }
    }
}
