/*
 * Maps a page change to reader output, reading the view model's current page rather than the
 * passed position: kind 0 gives a one-based "current/total" label, and other kinds give a pager
 * position.
 */
package ebook.viewmodel

import androidx.arch.core.util.Function
import li.yapp.sdk.features.ebook.presentation.viewmodel.PagePosition
import li.yapp.sdk.features.ebook.presentation.viewmodel.PagerPosition
import li.yapp.sdk.features.ebook.presentation.viewmodel.YLBookReaderViewModel

/**
 * kind 0 maps to a "current/total" page label, any other kind to the pager position.
 */
class BookPageLabelFunction(
    private val viewModel: YLBookReaderViewModel,
    private val kind: Int
) : Function<PagePosition, Any> {
    override fun apply(position: PagePosition?): Any {
        return when (kind) {
            // With page 4 current out of 10, the label reads "5/10"; a missing current page counts
            // as 0.
            0 -> String.format(
                "%d/%d",
                (viewModel.currentPagePosition.value?.value ?: 0) + 1,
                viewModel.pageCount
            )
            else -> if (viewModel.pageCount > 0) {
                val contentsPosition = viewModel.currentPagePosition.value ?: return PagerPosition(0)
                viewModel.toPagerPosition(contentsPosition)
            } else {
                // An empty book always falls back to pager position 0.
                PagerPosition(0)
            }
        }
    }
}
