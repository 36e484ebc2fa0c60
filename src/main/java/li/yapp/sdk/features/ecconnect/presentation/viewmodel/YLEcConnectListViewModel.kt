/*
 * Builds product cells from the API's products and flags each one whose id is in favoriteSet. A
 * favorite change runs on the io scheduler: first the write, then a read of the whole YLFavorite
 * table, whose mapped result is delivered on the main thread.
 */
package li.yapp.sdk.features.ecconnect.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.handlers.LogErrorConsumer
import app.callback.BranchConsumer
import app.mapper.ResponseMapper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.features.ecconnect.data.api.YLEcConnectJSON
import li.yapp.sdk.features.ecconnect.presentation.model.YLEcConnectProductCell
import li.yapp.sdk.model.database.OrmaDatabase
import li.yapp.sdk.model.database.YLFavorite

/**
 * The products of the list, each marked when it is one of the favorites (the YLFavorite table).
 */
class YLEcConnectListViewModel : ViewModel() {
    /**
     * Holds the favorite ids as last set. setProducts reads it, so cells made before it is filled
     * show no favorites.
     */
    var favoriteSet: Set<String> = emptySet()
    val mutableProductListCells = MutableLiveData<List<YLEcConnectProductCell>>()
    val productListCells: LiveData<List<YLEcConnectProductCell>> = mutableProductListCells

    fun setProducts(products: List<YLEcConnectJSON.Product>) {
        // Cells start unflagged, and applyFavoriteSet then marks them.
        mutableProductListCells.value = applyFavoriteSet(products.map { YLEcConnectProductCell(it.id, it.title, it.price, false) }, favoriteSet)
    }

    /**
     * Returns copies and leaves the given cells unchanged. For example, ids {"a"} turn cells a and
     * b into a favorite and a non-favorite.
     */
    fun applyFavoriteSet(cells: List<YLEcConnectProductCell>, favoriteSet: Set<String>) =
        cells.map { it.copy(isFavorite = it.id in favoriteSet) }

    // The favorites table, read after the change given; each set read goes to BranchConsumer 2.
    fun loadFavoriteSet(database: OrmaDatabase, change: () -> Unit = {}) {
        // The change runs inside fromCallable, so the write happens on the io thread before the
        // read. Failures go to the favorite-set error logger.
        Single.fromCallable { change(); database.relationOfYLFavorite().toList() }.map(ResponseMapper.FAVORITE_IDS_MAPPER)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(BranchConsumer(this, 2), LogErrorConsumer.favoriteSetErrorLogger)
    }

    /**
     * Whether to delete or insert is decided from favoriteSet as held when the change runs, not
     * from the table.
     */
    fun toggleFavorite(database: OrmaDatabase, id: String) = loadFavoriteSet(database) {
        val favorites = database.relationOfYLFavorite()
        if (id in favoriteSet) favorites.deleter().entryIdEq(id).execute() else favorites.inserter().execute(YLFavorite(id))
    }
}
