package li.yapp.sdk.model.database

/** A saved favorite; a table of the app's Orma database. */
data class YLFavorite(val entryId: String?) {
    var id: Long = 0
}
