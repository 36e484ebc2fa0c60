package li.yapp.sdk.model.database

/** A scanned barcode result; a table of the app's Orma database. */
data class YLBarcodeReaderHistory(val completion: String, val result: String) {
    var id: Long = 0
}
