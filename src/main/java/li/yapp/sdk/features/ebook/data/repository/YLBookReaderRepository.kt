package li.yapp.sdk.features.ebook.data.repository

import javax.inject.Inject
import li.yapp.sdk.features.ebook.data.api.YLBookJSON
import li.yapp.sdk.model.api.YLService

class YLBookReaderRepository @Inject internal constructor(private val service: YLService) {
    // A book's sku document: its pages, or the PDF that holds them.
    suspend fun requestBookSkuJSON(url: String): YLBookJSON = service.requestBookSkuJSON(url)
}
