package li.yapp.sdk.features.ecconnect.presentation.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import li.yapp.sdk.features.ecconnect.data.api.YLEcConnectJSON
import li.yapp.sdk.features.ecconnect.presentation.model.YLEcConnectProductCell

/**
 * The products of the list, each marked when it is one of the favorites kept on the device.
 */
class YLEcConnectListViewModel : ViewModel() {
    var favoriteSet: Set<String> = emptySet()
    val mutableProductListCells = MutableLiveData<List<YLEcConnectProductCell>>()
    val productListCells: LiveData<List<YLEcConnectProductCell>> = mutableProductListCells

    fun setProducts(products: List<YLEcConnectJSON.Product>) {
        mutableProductListCells.value = applyFavoriteSet(products.map { YLEcConnectProductCell(it.id, it.title, it.price, false) }, favoriteSet)
    }

    fun applyFavoriteSet(cells: List<YLEcConnectProductCell>, favoriteSet: Set<String>) =
        cells.map { it.copy(isFavorite = it.id in favoriteSet) }

    // The favorites kept on the device; app.callback.BranchConsumer(this, 2) takes each new set once the
    // merged callback classes compile.
    fun loadFavoriteSet(context: Context) {
        favoriteSet = preferences(context).getStringSet(FAVORITES, null) ?: emptySet()
    }

    fun toggleFavorite(context: Context, id: String) {
        favoriteSet = if (id in favoriteSet) favoriteSet - id else favoriteSet + id
        preferences(context).edit().putStringSet(FAVORITES, favoriteSet).apply()
        productListCells.value?.let { mutableProductListCells.value = applyFavoriteSet(it, favoriteSet) }
    }

    private fun preferences(context: Context) = context.getSharedPreferences("ecconnect", Context.MODE_PRIVATE)

    companion object {
        private const val FAVORITES = "favorite_ids"
    }
}
