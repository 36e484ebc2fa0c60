/*
 * Holds the shop screen's state for the list fragment and its child map fragment. cells feeds the
 * list, mapCells holds the section on the map, and detail feeds the card. load fills cells, and
 * requestDetail builds detail from an index into mapCells. Favorites are entry ids in private
 * shared preferences.
 */
package li.yapp.sdk.features.shop.presentation.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.features.shop.data.YLShopRemoteDataSource
import li.yapp.sdk.features.shop.data.api.YLShopJSON
import li.yapp.sdk.features.shop.domain.entity.YLShopDetailData
import li.yapp.sdk.features.shop.domain.entity.YLShopListCell

/**
 * The shop list, the shops of the section shown on the map, and the detail of the shop chosen
 * there. Favorites are kept on the device.
 */
class YLShopViewModel : ViewModel() {
    val title = MutableLiveData<String>()
    val cells = MutableLiveData<List<YLShopListCell>>()
    val mapCells = MutableLiveData<List<YLShopListCell>>()
    val detail = MutableLiveData<YLShopDetailData?>()
    var mapTransitionType: String? = null
    private var disposable: Disposable? = null

    fun load(dataSource: YLShopRemoteDataSource, url: String, onError: Consumer<Throwable>) {
        disposable?.dispose()
        // Disposing first means only the latest load delivers. The request runs on the io
        // scheduler, and results are set on the main thread, as LiveData.value requires.
        disposable = dataSource.request(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                title.value = json.feed.title
                mapTransitionType = json.feed.category.getCategoryAppearance(null, "shop-map-transition")
                // sectionIndex is the entry's place among entries of the same section, matched by
                // identity. Sections A, B, A give 0, 0, 1.
                cells.value = json.feed.entry.map { entry -> YLShopListCell(entry, json.feed.entry.filter { it.section == entry.section }.indexOfFirst { it === entry }) }
            }, onError)
    }

    /**
     * Keeps feed order, so a cell's sectionIndex is its index in this list. Returns null before
     * any load.
     */
    fun getSectionCells(cell: YLShopListCell) = cells.value?.filter { it.entry.section == cell.entry.section }

    fun getCell(position: Int) = mapCells.value?.getOrNull(position)

    fun requestDetail(context: Context, position: Int) {
        val entry = getCell(position)?.entry ?: return
        // The entry's summary is shown as the address. Only links whose type starts with image/
        // become images, and a null type is left out.
        detail.value = YLShopDetailData(entry.id, entry.title, entry.summary,
            entry.link.filter { it._type?.startsWith("image/") == true },
            favorites(context).contains(entry.id), entry.analyticsEvent)
    }

    fun setFavorite(context: Context, id: String, favorite: Boolean) {
        // The change is made on a new copy, so the set read from preferences is never modified.
        // apply writes in the background.
        val ids = favorites(context).toMutableSet().apply { if (favorite) add(id) else remove(id) }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putStringSet(FAVORITES, ids).apply()
        // Rebuilt only when the shown detail has this id, so its button text follows the new flag.
        detail.value = detail.value?.takeIf { it.id == id }?.run { YLShopDetailData(id, title, address, images, favorite, analyticsEvent) }
    }

    private fun favorites(context: Context): Set<String> =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getStringSet(FAVORITES, null) ?: emptySet()

    override fun onCleared() {
        disposable?.dispose()
    }

    companion object {
        private const val PREFERENCES = "shop"
        private const val FAVORITES = "favorite_ids"
    }
}
