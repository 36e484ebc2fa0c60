package li.yapp.sdk.features.news.data

import javax.inject.Inject
import li.yapp.sdk.features.news.data.db.YLPrSearchHistory
import li.yapp.sdk.model.database.OrmaDatabase

/** The news search history table: the articles opened from a search, per search url. */
class YLPrSearchHistoryLocalDataSource @Inject constructor(private val database: OrmaDatabase) {
    fun prSearchHistoryRelation() = database.relationOfYLPrSearchHistory()

    fun relation() = prSearchHistoryRelation()

    /**
     * Saves an opened article as the newest row: a row with the same url and title goes first, and
     * at 20 rows for the url its oldest row does. This is app.callback.DeferredTask mode 1, which
     * runs it once the merged callback classes compile.
     */
    fun save(history: YLPrSearchHistory) {
        val relation = relation()
        val same = relation().selector().urlEq(history.url).titleEq(history.title)
        if (!same.isEmpty()) {
            relation.deleter().idEq(same.first().id).execute()
        } else if (relation().urlEq(history.url).toList().size >= MAX_PER_URL) {
            relation.deleter().idEq(relation().selector().urlEq(history.url).first().id).execute()
        }
        relation.inserter().execute(history)
    }

    companion object {
        private const val MAX_PER_URL = 20
    }
}
