/*
 * Stand-in for the classes that Orma's annotation processor would generate for the app's tables
 * (see com.github.gfx.android.orma in stubs/orma): the database and, per table, its schema and its
 * Relation, Selector and Deleter with the conditions the app calls.
 */
package li.yapp.sdk.model.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.github.gfx.android.orma.Deleter
import com.github.gfx.android.orma.Relation
import com.github.gfx.android.orma.Schema
import com.github.gfx.android.orma.Selector
import li.yapp.sdk.features.coupon.data.db.YLCoupon
import li.yapp.sdk.features.news.data.db.YLPrSearchHistory

class OrmaDatabase(context: Context, name: String = "orma.db") {
    /**
     * Tables are created only when the database file is new, and the version stays 1, so a changed
     * column list is never applied to an existing file; Orma, by contrast, migrates existing
     * tables to match the models by default.
     */
    private val db: SQLiteDatabase = object : SQLiteOpenHelper(context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) = SCHEMAS.forEach { db.execSQL(it.createTable()) }
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }.writableDatabase

    fun relationOfYLBarcodeReaderHistory() = YLBarcodeReaderHistory_Relation(db)
    fun relationOfYLSearchBarHistory() = YLSearchBarHistory_Relation(db)
    fun relationOfYLPrSearchHistory() = YLPrSearchHistory_Relation(db)
    fun relationOfYLCoupon() = YLCoupon_Relation(db)
    fun relationOfYLFavorite() = YLFavorite_Relation(db)

    companion object {
        private val SCHEMAS = listOf(YLBarcodeReaderHistory_Schema, YLSearchBarHistory_Schema, YLPrSearchHistory_Schema, YLCoupon_Schema, YLFavorite_Schema)
    }
}

private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))
private fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

object YLBarcodeReaderHistory_Schema : Schema<YLBarcodeReaderHistory>("YLBarcodeReaderHistory", listOf("completion TEXT NOT NULL", "result TEXT NOT NULL")) {
    override fun newModelFromCursor(cursor: Cursor) =
        YLBarcodeReaderHistory(cursor.text("completion")!!, cursor.text("result")!!).apply { id = cursor.long("id") }
    override fun bindValues(model: YLBarcodeReaderHistory) = ContentValues().apply { put("completion", model.completion); put("result", model.result) }
}

class YLBarcodeReaderHistory_Relation(db: SQLiteDatabase) : Relation<YLBarcodeReaderHistory, YLBarcodeReaderHistory_Relation>(db, YLBarcodeReaderHistory_Schema) {
    override fun selector() = withConditions(YLBarcodeReaderHistory_Selector(db))
    override fun deleter() = withConditions(YLBarcodeReaderHistory_Deleter(db))
}

class YLBarcodeReaderHistory_Selector(db: SQLiteDatabase) : Selector<YLBarcodeReaderHistory, YLBarcodeReaderHistory_Selector>(db, YLBarcodeReaderHistory_Schema) {
    fun completionEq(completion: String) = where("completion", completion)
    fun resultEq(result: String) = where("result", result)
}

class YLBarcodeReaderHistory_Deleter(db: SQLiteDatabase) : Deleter<YLBarcodeReaderHistory, YLBarcodeReaderHistory_Deleter>(db, YLBarcodeReaderHistory_Schema) {
    fun idEq(id: Long) = where("id", id)
}

object YLSearchBarHistory_Schema : Schema<YLSearchBarHistory>("YLSearchBarHistory", listOf("url TEXT NOT NULL", "keyword TEXT NOT NULL")) {
    override fun newModelFromCursor(cursor: Cursor) =
        YLSearchBarHistory(cursor.text("url")!!, cursor.text("keyword")!!).apply { id = cursor.long("id") }
    override fun bindValues(model: YLSearchBarHistory) = ContentValues().apply { put("url", model.url); put("keyword", model.keyword) }
}

class YLSearchBarHistory_Relation(db: SQLiteDatabase) : Relation<YLSearchBarHistory, YLSearchBarHistory_Relation>(db, YLSearchBarHistory_Schema) {
    override fun selector() = withConditions(YLSearchBarHistory_Selector(db))
    override fun deleter() = withConditions(YLSearchBarHistory_Deleter(db))
}

class YLSearchBarHistory_Selector(db: SQLiteDatabase) : Selector<YLSearchBarHistory, YLSearchBarHistory_Selector>(db, YLSearchBarHistory_Schema) {
    fun urlEq(url: String) = where("url", url)
    fun keywordEq(keyword: String) = where("keyword", keyword)
}

class YLSearchBarHistory_Deleter(db: SQLiteDatabase) : Deleter<YLSearchBarHistory, YLSearchBarHistory_Deleter>(db, YLSearchBarHistory_Schema) {
    fun idEq(id: Long) = where("id", id)
}

object YLPrSearchHistory_Schema : Schema<YLPrSearchHistory>("YLPrSearchHistory", listOf("url TEXT NOT NULL", "title TEXT NOT NULL", "imageUrl TEXT NOT NULL", "searchInput TEXT")) {
    override fun newModelFromCursor(cursor: Cursor) = YLPrSearchHistory(
        cursor.text("url")!!, cursor.text("title")!!, cursor.text("imageUrl")!!, cursor.text("searchInput")
    ).apply { id = cursor.long("id") }
    override fun bindValues(model: YLPrSearchHistory) = ContentValues().apply {
        put("url", model.url); put("title", model.title); put("imageUrl", model.imageUrl); put("searchInput", model.searchInput)
    }
}

class YLPrSearchHistory_Relation(db: SQLiteDatabase) : Relation<YLPrSearchHistory, YLPrSearchHistory_Relation>(db, YLPrSearchHistory_Schema) {
    override fun selector() = withConditions(YLPrSearchHistory_Selector(db))
    override fun deleter() = withConditions(YLPrSearchHistory_Deleter(db))
    fun urlEq(url: String) = where("url", url)
}

class YLPrSearchHistory_Selector(db: SQLiteDatabase) : Selector<YLPrSearchHistory, YLPrSearchHistory_Selector>(db, YLPrSearchHistory_Schema) {
    fun urlEq(url: String) = where("url", url)
    fun titleEq(title: String) = where("title", title)
}

class YLPrSearchHistory_Deleter(db: SQLiteDatabase) : Deleter<YLPrSearchHistory, YLPrSearchHistory_Deleter>(db, YLPrSearchHistory_Schema) {
    fun idEq(id: Long) = where("id", id)
}

object YLCoupon_Schema : Schema<YLCoupon>("YLCoupon", listOf("couponId TEXT NOT NULL", "updatedDate INTEGER NOT NULL", "lastUsedDate INTEGER NOT NULL")) {
    override fun newModelFromCursor(cursor: Cursor) =
        YLCoupon(cursor.text("couponId")!!, cursor.long("updatedDate"), cursor.long("lastUsedDate")).apply { id = cursor.long("id") }
    override fun bindValues(model: YLCoupon) = ContentValues().apply {
        put("couponId", model.couponId); put("updatedDate", model.updatedDate); put("lastUsedDate", model.lastUsedDate)
    }
}

class YLCoupon_Relation(db: SQLiteDatabase) : Relation<YLCoupon, YLCoupon_Relation>(db, YLCoupon_Schema) {
    override fun selector() = withConditions(YLCoupon_Selector(db))
    override fun deleter() = withConditions(YLCoupon_Deleter(db))
    fun couponIdEq(couponId: String) = where("couponId", couponId)
}

class YLCoupon_Selector(db: SQLiteDatabase) : Selector<YLCoupon, YLCoupon_Selector>(db, YLCoupon_Schema) {
    fun couponIdEq(couponId: String) = where("couponId", couponId)
}

class YLCoupon_Deleter(db: SQLiteDatabase) : Deleter<YLCoupon, YLCoupon_Deleter>(db, YLCoupon_Schema) {
    fun couponIdEq(couponId: String) = where("couponId", couponId)
}

object YLFavorite_Schema : Schema<YLFavorite>("YLFavorite", listOf("entryId TEXT")) {
    override fun newModelFromCursor(cursor: Cursor) = YLFavorite(cursor.text("entryId")).apply { id = cursor.long("id") }
    override fun bindValues(model: YLFavorite) = ContentValues().apply { put("entryId", model.entryId) }
}

class YLFavorite_Relation(db: SQLiteDatabase) : Relation<YLFavorite, YLFavorite_Relation>(db, YLFavorite_Schema) {
    override fun selector() = withConditions(YLFavorite_Selector(db))
    override fun deleter() = withConditions(YLFavorite_Deleter(db))
}

class YLFavorite_Selector(db: SQLiteDatabase) : Selector<YLFavorite, YLFavorite_Selector>(db, YLFavorite_Schema)

class YLFavorite_Deleter(db: SQLiteDatabase) : Deleter<YLFavorite, YLFavorite_Deleter>(db, YLFavorite_Schema) {
    fun entryIdEq(entryId: String) = where("entryId", entryId)
}
