package li.yapp.sdk.features.telretor

import io.reactivex.Maybe
import li.yapp.sdk.model.gson.fragmented.YLBioJSON
import li.yapp.sdk.rx.Gsonizer
import li.yapp.sdk.rx.request.RequestCacheObservable
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Loads a free layout. The last layout is kept: one with the same signature (feed.updated) is not
 * handed on again (the Maybe completes empty) unless forceReload is set.
 */
class YLBioRemoteDataSource(private val requestCacheObservable: RequestCacheObservable) {
    private var lastJson: YLBioJSON? = null

    fun requestLayout(url: String, queryMap: Map<String, String>, forceReload: Boolean): Maybe<YLBioJSON.Feed> {
        val httpUrl = url.toHttpUrl().newBuilder().apply {
            queryMap.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()
        return requestCacheObservable.create(Request.Builder().url(httpUrl))
            .map(Gsonizer(YLBioJSON::class.java))
            .firstElement()
            // app.dispatch.MultiCallback's MaybeOnSubscribe does this compare for the shop screen
            .filter { json ->
                val last = lastJson
                lastJson = json
                forceReload || last == null || last.signature() != json.signature()
            }
            .map { it.feed }
    }
}
