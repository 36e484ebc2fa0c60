/*
 * Loads one news article for its screen, reports the screen view and records articles opened from
 * a search. reloadData needs link to be set first; it drops any request still running, subscribes
 * to the use case on the main thread, and on success sets data, calls sendScreen and passes the
 * href to saveSearchHistory. setFavorite acts on whatever data holds, so it does nothing before
 * the first load. Links from the cells arrive through the two cell callback interfaces and go on
 * to callback.redirect.
 */
package li.yapp.sdk.features.news.presentation.viewmodel

import app.callback.BranchConsumer
import app.callback.DeferredTask
import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.EntryPoints
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLDecoder
import li.yapp.sdk.features.news.domain.entity.YLPrDetailData
import li.yapp.sdk.features.news.domain.usecase.YLPrDetailUseCase
import li.yapp.sdk.features.telretor.YLBioModule
import li.yapp.sdk.features.telretor.data.YLBioDividedCell
import li.yapp.sdk.features.telretor.data.YLBioNormalCell
import li.yapp.sdk.model.gson.YLLink

/** Holds the news article at link for its screen; its cells' links come back through redirect. */
class YLPrDetailViewModel(application: Application, private val useCase: YLPrDetailUseCase) : AndroidViewModel(application),
    YLBioNormalCell.YLBioNormalViewModelCallback, YLBioDividedCell.YLBioDividedViewModelCallback {

    interface Callback {
        fun sendScreen(title: String, id: String)
        fun showReloadDataError()
        fun redirect(link: YLLink)
    }

    var callback: Callback? = null
    var link: YLLink? = null
    val data = MutableLiveData<YLPrDetailData>()
    private var disposable: Disposable? = null

    fun reloadData() {
        // With no link or no href, nothing is loaded and the previous data stays.
        val href = link?._href ?: return
        // Disposing first means only the latest request can set data, so an earlier, slower answer
        // cannot overwrite a newer one.
        disposable?.dispose()
        disposable = useCase.reloadData(href, this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.value = it
                callback?.sendScreen(it.title, it.id)
                saveSearchHistory(href, it)
            }, BranchConsumer(this, 5))
    }

    // An article opened from a search (its link names the search's "url" and keyword "q", encoded
    // twice as app.search.SearchEditorActionListener sends it) is kept in that search's history.
    private fun saveSearchHistory(href: String, article: YLPrDetailData) {
        val uri = Uri.parse(href)
        // A link without a "url" query parameter is not from a search, so no history is written.
        val url = uri.getQueryParameter("url") ?: return
        // The image is the first non-empty imageUrl among normal and divided cells in order; other
        // cell types count as empty, and with none found it is the empty string. For cells [other,
        // divided with "", normal with "a.png"] it is "a.png".
        val imageUrl = article.cells.map { (it as? YLBioNormalCell)?.imageUrl ?: (it as? YLBioDividedCell)?.imageUrl.orEmpty() }.firstOrNull { it.isNotEmpty() }.orEmpty()
        val source = EntryPoints.get(getApplication<Application>(), YLBioModule.BioEntryPoint::class.java).prSearchHistoryLocalDataSource()
        // The write runs on the io scheduler, off the main thread. The keyword is URL-decoded here
        // after getQueryParameter has already decoded it once; a link without "q" passes null.
        Schedulers.io().scheduleDirect(DeferredTask(source, url, article.title, imageUrl, uri.getQueryParameter("q")?.let { URLDecoder.decode(it, "utf-8") }))
    }

    fun setFavorite(favorite: Boolean) {
        // Before the first successful load data is empty, so nothing is saved.
        data.value?.let { useCase.setFavorite(it.id, favorite) }
    }

    override fun redirect(link: YLLink) {
        callback?.redirect(link)
    }

    override fun onCleared() {
        // Stops a load still running so that its answer cannot reach data or callback after the
        // view model is cleared.
        disposable?.dispose()
    }

    /**
     * Builds this view model with its use case whatever modelClass is asked for, hence the
     * unchecked cast.
     */
    class Factory(private val application: Application, private val useCase: YLPrDetailUseCase) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = YLPrDetailViewModel(application, useCase) as T
    }
}
