package li.yapp.sdk.repository.fragment

import javax.inject.Inject
import li.yapp.sdk.model.database.OrmaDatabase

/** The search-bar history table of the app's database. */
class YLSearchBarHistoryLocalDataSource @Inject constructor(private val database: OrmaDatabase) {
    fun relation() = database.relationOfYLSearchBarHistory()
}
