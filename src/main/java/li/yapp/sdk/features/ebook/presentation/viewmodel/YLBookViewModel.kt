package li.yapp.sdk.features.ebook.presentation.viewmodel

import app.mapper.ResponseMapper
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ebook.viewmodel.BookViewModelConsumer
import io.reactivex.functions.Consumer
import li.yapp.sdk.features.ebook.data.api.YLBookJSON
import li.yapp.sdk.features.ebook.domain.entity.YLBookSeriesCell
import li.yapp.sdk.features.ebook.domain.entity.YLBookSeriesData
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.rx.request.RequestObservable

/**
 * A book series: loads it into seriesData (one book opens its detail at once) and opens the
 * detail of the book picked.
 */
class YLBookViewModel(application: Application) : AndroidViewModel(application) {

    var callback: Callback? = null
    var title: String? = null
    val seriesData = MutableLiveData<YLBookSeriesData>()
    private var request: RequestObservable? = null

    fun reloadData(url: String) {
        request?.dispose()
        request = RequestObservable(url, YLBookJSON::class.java,
            Consumer { value -> BookViewModelConsumer(this, 0).accept(ResponseMapper.BOOK_SERIES_MAPPER.apply(value)!!) },
            BookViewModelConsumer(this, 1)
        ).also { it.subscribe(getApplication()) }
    }

    fun selectBook(position: Int) {
        val cell = seriesData.value?.cells?.getOrNull(position) ?: return
        callback?.moveBookDetail(cell.link, title.orEmpty().ifEmpty { cell.title }.orEmpty(), false)
    }

    override fun onCleared() {
        request?.dispose()
    }

    interface Callback {
        // replace: the detail takes this screen's place instead of opening over it.
        fun moveBookDetail(link: YLLink?, title: String, replace: Boolean)
        fun sendScreenTracking(title: String, feedId: String?)
        fun showReloadDataError()
    }
}
