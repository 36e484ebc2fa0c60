/*
 * Reads the Orma table of scanned codes, each row a pair of completion and result, through
 * relation selectors.
 */
package li.yapp.sdk.features.barcode.data

import javax.inject.Inject
import li.yapp.sdk.model.database.OrmaDatabase
import li.yapp.sdk.model.database.YLBarcodeReaderHistory_Relation

/** The scanned codes kept on the device (completion, result). Call it off the main thread. */
class YLBarcodeReaderHistoryLocalDataSource @Inject constructor(private val database: OrmaDatabase) {

    fun barcodeReaderHistoryRelation(): YLBarcodeReaderHistory_Relation = database.relationOfYLBarcodeReaderHistory()

    /**
     * Another name for barcodeReaderHistoryRelation, the same relation.
     */
    fun relation(): YLBarcodeReaderHistory_Relation = barcodeReaderHistoryRelation()

    /**
     * True when at least one row has both this completion and this result.
     */
    fun isExist(completion: String, result: String): Boolean =
        !barcodeReaderHistoryRelation().selector().completionEq(completion).resultEq(result).isEmpty()

    /**
     * The number of rows for one completion, such as every "url" scan.
     */
    fun getRecordLength(completion: String): Int =
        barcodeReaderHistoryRelation().selector().completionEq(completion).count()
}
