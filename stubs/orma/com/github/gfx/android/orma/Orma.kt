/*
 * Stand-in for the Orma ORM library (com.github.gfx.android.orma), which no registry serves: only
 * the members the app calls, over android.database.sqlite. Relation, Selector and Deleter collect
 * "column = ?" conditions; values always go in as parameters.
 */
package com.github.gfx.android.orma

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/** What Orma's processor generates per table: its name, columns and the row mapping. */
abstract class Schema<Model>(val table: String, val columns: List<String>) {
    abstract fun newModelFromCursor(cursor: Cursor): Model
    abstract fun bindValues(model: Model): ContentValues
    fun createTable() = "CREATE TABLE IF NOT EXISTS $table (id INTEGER PRIMARY KEY AUTOINCREMENT, ${columns.joinToString(", ")})"
}

abstract class Conditions<Model, C : Conditions<Model, C>>(val db: SQLiteDatabase, val schema: Schema<Model>) {
    private val where = mutableListOf<String>()
    private val args = mutableListOf<String>()

    @Suppress("UNCHECKED_CAST")
    protected fun where(column: String, value: Any?): C = (this as C).also {
        where += if (value == null) "$column IS NULL" else "$column = ?"
        if (value != null) args += value.toString()
    }

    protected fun copyConditions(to: Conditions<Model, *>) { to.where += where; to.args += args }
    protected val selection get() = where.joinToString(" AND ").ifEmpty { null }
    protected val selectionArgs get() = args.toTypedArray()
}

abstract class Selector<Model, S : Selector<Model, S>>(db: SQLiteDatabase, schema: Schema<Model>) :
    Conditions<Model, S>(db, schema), Iterable<Model> {
    /**
     * Every query here is ordered by id, while Orma orders results only when the caller adds an
     * orderBy condition.
     */
    fun toList(): List<Model> = db.query(schema.table, null, selection, selectionArgs, null, null, "id").use { c ->
        generateSequence { if (c.moveToNext()) schema.newModelFromCursor(c) else null }.toList()
    }
    fun first(): Model = toList().first()
    fun isEmpty(): Boolean = count() == 0
    fun count(): Int = db.query(schema.table, arrayOf("COUNT(*)"), selection, selectionArgs, null, null, null)
        .use { it.moveToFirst(); it.getInt(0) }
    override fun iterator() = toList().iterator()
}

abstract class Deleter<Model, D : Deleter<Model, D>>(db: SQLiteDatabase, schema: Schema<Model>) : Conditions<Model, D>(db, schema) {
    fun execute(): Int = db.delete(schema.table, selection, selectionArgs)
}

class Inserter<Model>(private val db: SQLiteDatabase, private val schema: Schema<Model>) {
    fun execute(model: Model): Long = db.insertOrThrow(schema.table, null, schema.bindValues(model))
}

abstract class Relation<Model, R : Relation<Model, R>>(db: SQLiteDatabase, schema: Schema<Model>) :
    Conditions<Model, R>(db, schema), Iterable<Model> {
    abstract fun selector(): Selector<Model, *>
    abstract fun deleter(): Deleter<Model, *>
    fun inserter() = Inserter(db, schema)
    protected fun <T : Conditions<Model, *>> withConditions(to: T): T = to.also { copyConditions(it) }
    fun toList() = selector().toList()
    override fun iterator() = toList().iterator()
}
