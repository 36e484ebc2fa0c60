package li.yapp.sdk.repository.fragment

import javax.inject.Inject
import li.yapp.sdk.model.database.YLSearchBarHistory

/** Keywords searched from search bars, per search url (the "url" query parameter of a bar's link). */
class YLSearchBarHistoryRepository @Inject constructor(private val localDataSource: YLSearchBarHistoryLocalDataSource) {

    // A keyword searched again moves to the end, so each is kept once per url
    fun save(url: String, keyword: String) {
        val relation = localDataSource.relation()
        relation.selector().urlEq(url).keywordEq(keyword).forEach { relation.deleter().idEq(it.id).execute() }
        relation.inserter().execute(YLSearchBarHistory(url, keyword))
    }

    fun keywords(url: String): List<String> = localDataSource.relation().selector().urlEq(url).map { it.keyword }
}
