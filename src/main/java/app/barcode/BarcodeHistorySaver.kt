package app.barcode

import li.yapp.sdk.features.barcode.data.YLBarcodeReaderHistoryLocalDataSource
import li.yapp.sdk.model.database.YLBarcodeReaderHistory

class BarcodeHistorySaver(val dataSource: YLBarcodeReaderHistoryLocalDataSource,
                          val completion : String,
                          val result : String) : Runnable {
    // Removes a duplicate entry, or this completion's oldest once it has 20, then inserts the new one.
    override fun run() {
        dataSource.barcodeReaderHistoryRelation().also { rel ->
            if(dataSource.isExist(completion, result)){
                // Removes one matching row by id. The insert below adds it again, so repeated
                // scans do not pile up copies.
                val id = dataSource.barcodeReaderHistoryRelation().selector()
                    .completionEq(completion).resultEq(result).first().id
                rel.deleter()
                    .idEq(id)
                    .execute()
            }else{
                // The limit counts rows for this completion value only. At 20 or more, its oldest
                // row is deleted before inserting.
                if(dataSource.getRecordLength(completion) >= 20){
                    val id = dataSource.barcodeReaderHistoryRelation().selector().completionEq(completion).first().id
                    rel.deleter()
                        .idEq(id)
                        .execute()
                }
            }
            // Reached in every branch, so each run adds exactly one row.
            rel.inserter().execute(YLBarcodeReaderHistory(
                completion,
                result
            ))
        }
    }
}
