package li.yapp.sdk.features.ebook.presentation.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ebook.viewmodel.BookPageLabelFunction
import kotlinx.coroutines.launch
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.features.ebook.data.repository.YLBookReaderRepository
import li.yapp.sdk.features.ebook.domain.entity.YLBookData

// A page of the book, counted from 0.
data class PagePosition(val value: Int)

// An item of the reader's pager.
data class PagerPosition(val value: Int)

/**
 * A book's pages (image urls from its sku document), the page shown and its "current/total" label.
 * A book whose sku document holds a PDF ("text/html" entry) instead of pages sets isPdf.
 */
class YLBookReaderViewModel(private val repository: YLBookReaderRepository) : ViewModel() {

    val pages = MutableLiveData<List<String>>()
    val isPdf = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable?>()
    val currentPagePosition = MutableLiveData<PagePosition>()

    val pageCount: Int
        get() = pages.value?.size ?: 0

    val pageLabel: LiveData<Any> = Transformations.map(currentPagePosition, BookPageLabelFunction(this, 0))
    val pagerPosition: LiveData<Any> = Transformations.map(currentPagePosition, BookPageLabelFunction(this, 1))

    // Pages and pager items are one to one.
    fun toPagerPosition(position: PagePosition) = PagerPosition(position.value)

    fun loadData(activity: Activity, bookData: YLBookData) {
        YLAnalytics.sendScreenTrackingForBookReader(activity, bookData.title.orEmpty())
        error.value = null
        viewModelScope.launch {
            runCatching { repository.requestBookSkuJSON(bookData.url) }
                .onSuccess { json ->
                    val images = json.feed.entry.map { it.contentImageUrl }.filter { it.isNotEmpty() }
                    if (images.isEmpty() && json.feed.entry.any { it.content._type == "text/html" }) {
                        isPdf.value = true
                    } else {
                        pages.value = images
                        currentPagePosition.value = PagePosition(0)
                    }
                }
                .onFailure { error.value = it }
        }
    }
}
