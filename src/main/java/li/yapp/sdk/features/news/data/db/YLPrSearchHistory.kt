package li.yapp.sdk.features.news.data.db

/** A news search result that was opened; a table of the app's Orma database. */
data class YLPrSearchHistory(val url: String, val title: String, val imageUrl: String, val searchInput: String?) {
    var id: Long = 0
}
