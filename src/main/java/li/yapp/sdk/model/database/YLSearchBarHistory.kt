package li.yapp.sdk.model.database

/** A keyword searched from a search bar, per search URL; a table of the app's Orma database. */
data class YLSearchBarHistory(val url: String, val keyword: String) {
    var id: Long = 0
}
