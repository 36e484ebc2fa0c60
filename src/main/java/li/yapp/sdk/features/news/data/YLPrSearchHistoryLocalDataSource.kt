package li.yapp.sdk.features.news.data

import javax.inject.Inject
import li.yapp.sdk.model.database.OrmaDatabase

/** The news search history table: the articles opened from a search, per search url. */
class YLPrSearchHistoryLocalDataSource @Inject constructor(private val database: OrmaDatabase) {
    fun prSearchHistoryRelation() = database.relationOfYLPrSearchHistory()

    fun relation() = prSearchHistoryRelation()
}
