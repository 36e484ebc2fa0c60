/*
 * Passes a layout reload request straight to the remote data source and returns the Maybe of the
 * Bio feed it produces.
 */
package li.yapp.sdk.features.telretor

import io.reactivex.Maybe

import li.yapp.sdk.model.gson.fragmented.YLBioJSON

class YLBioRepository(
        private val remoteDataSource: YLBioRemoteDataSource
) {
    /**
     * リロード
     */
    fun reloadData(url: String, queryMap: Map<String, String>, forceReload: Boolean): Maybe<YLBioJSON.Feed> {
        return remoteDataSource.requestLayout(url, queryMap, forceReload)
    }
}
