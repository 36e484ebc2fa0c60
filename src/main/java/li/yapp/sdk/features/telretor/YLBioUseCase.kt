package li.yapp.sdk.features.telretor

import android.app.Application
import android.content.Context
import app.dispatch.MultiCallback

import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers

import li.yapp.sdk.features.telretor.data.YLBioCallback
import li.yapp.sdk.features.telretor.data.YLBioData
import li.yapp.sdk.features.telretor.data.YLBioEntityParser
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.repository.fragment.YLSearchBarHistoryRepository

// YLBioUseCaseは呼び出し元にデータを返すクラスです
class YLBioUseCase(
        private val application: Application,
        private val repository: YLBioRepository,
        private val searchBarHistoryRepository: YLSearchBarHistoryRepository
) {
    // What app.dispatch.MultiCallback kind 1 maps a feed with
    val context: Context get() = application
    val parseOptions get() = YLBioEntityParser.ParseOptions(application, searchBarHistoryRepository)

    /**
     * データ更新
     */
    fun reloadData(tabbarLink: YLLink, forceReload: Boolean, callback: YLBioCallback): Maybe<YLBioData> {
        // Only the link's _href is sent, with an empty query map. The fetch and the mapping
        // (app.dispatch.MultiCallback kind 1, bound to the given callback) both run on the io scheduler.
        return repository.reloadData(tabbarLink._href, mapOf(), forceReload)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { feed -> MultiCallback(this, callback, 1).apply(feed) as YLBioData }
    }

    fun historySave(url: String, keyword: String){
        searchBarHistoryRepository.save(url, keyword)
    }
}
