package li.yapp.sdk.features.ecconnect.data.api

import androidx.annotation.Keep
import li.yapp.sdk.model.gson.YLCommonJSON

// The store's catalogue: its products and its category tree.
@Keep
class YLEcConnectJSON : YLCommonJSON() {
    var updated = ""
    // the address of the product list, which takes a "category" parameter
    var listLink = ""
    var products: List<Product> = emptyList()
    var categories: List<Category> = emptyList()

    override fun signature() = updated

    @Keep
    class Product {
        var id = ""
        var title = ""
        var price = ""
        var category = ""
    }

    @Keep
    class Category {
        var id = ""
        var name = ""
        var children: List<Category> = emptyList()
    }

    // The products in the category or in one of its children.
    fun productsIn(categoryIds: List<String>?): List<Product> {
        if (categoryIds.isNullOrEmpty()) return products
        val ids = categories.filter { it.id in categoryIds }.flatMap { it.children }.map { it.id } + categoryIds
        return products.filter { it.category in ids }
    }
}
