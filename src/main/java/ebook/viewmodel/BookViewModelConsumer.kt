/*
 * Handles a series load result for the book view model: data with exactly one book opens that
 * book's detail, other data is posted to seriesData, and the screen is tracked in both cases. An
 * error asks the callback to show a reload error.
 */
package ebook.viewmodel

import io.reactivex.functions.Consumer
import li.yapp.sdk.features.ebook.domain.entity.YLBookSeriesData
import li.yapp.sdk.features.ebook.presentation.viewmodel.YLBookViewModel

/**
 * kind 0 handles loaded series data, any other kind handles a load error.
 */
class BookViewModelConsumer(
    private val viewModel: YLBookViewModel,
    private val kind: Int
) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val bookData = value as YLBookSeriesData
                // A series with a single book opens its detail directly
                if (bookData.cells.size == 1) {
                    // The detail title is the view model's title, or the series title when that is
                    // null or empty.
                    viewModel.callback?.moveBookDetail(
                        bookData.cells[0].link,
                        viewModel.title.orEmpty().ifEmpty { bookData.title }.orEmpty(),
                        true
                    )
                } else {
                    viewModel.seriesData.postValue(bookData)
                }
                viewModel.callback?.sendScreenTracking(bookData.title.orEmpty(), bookData.feedId)
            }
            else -> {
                val throwable = value as Throwable
                viewModel.callback?.showReloadDataError()
            }
        }
    }
}
