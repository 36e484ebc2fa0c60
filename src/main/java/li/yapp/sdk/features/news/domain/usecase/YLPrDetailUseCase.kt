/*
 * Fetches a news article through the request cache, parses it into YLPrJSON, pairs it with its
 * favorite flag, and turns the pair into YLPrDetailData through MultiCallback with the given
 * callback. Favorite ids are kept as a string set in the "pr_favorites" preferences; isFavorite
 * reads the set and setFavorite rewrites it whole.
 */
package li.yapp.sdk.features.news.domain.usecase

import app.dispatch.MultiCallback
import android.content.Context
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.features.news.data.api.YLPrJSON
import li.yapp.sdk.features.news.domain.entity.YLPrDetailData
import li.yapp.sdk.features.telretor.data.YLBioCallback
import li.yapp.sdk.features.telretor.data.YLBioEntityParser
import li.yapp.sdk.rx.Gsonizer
import li.yapp.sdk.rx.request.RequestCacheObservable
import okhttp3.Request

/** Loads a news article with whether it is one of the favorite articles (kept on the device by id). */
class YLPrDetailUseCase(val context: Context, private val requestCacheObservable: RequestCacheObservable) {
    val parseOptions = YLBioEntityParser.ParseOptions(context, null)
    private val favorites = context.getSharedPreferences("pr_favorites", Context.MODE_PRIVATE)

    /**
     * Only the first emission is used, and a stream that ends empty fails with an error. The work
     * is subscribed on the io scheduler, and the observing thread is left to the caller.
     */
    fun reloadData(url: String, callback: YLBioCallback): Single<YLPrDetailData> =
        requestCacheObservable.create(Request.Builder().url(url))
            .map(Gsonizer(YLPrJSON::class.java))
            .firstOrError()
            .map { json -> Pair(isFavorite(json.feed.id), json) }
            .map { MultiCallback(this, callback, 2).apply(it) as YLPrDetailData }
            .subscribeOn(Schedulers.io())

    /**
     * A missing set counts as empty, so an unknown id is not a favorite.
     */
    fun isFavorite(id: String) = favorites.getStringSet(KEY, emptySet())!!.contains(id)

    fun setFavorite(id: String, favorite: Boolean) {
        // The stored set is copied because the set getStringSet returns must not be changed in
        // place. For example, {"a"} with ("b", true) saves {"a","b"}, and removing an absent id
        // saves the set unchanged.
        val ids = favorites.getStringSet(KEY, emptySet())!!.toMutableSet()
        if (favorite) ids.add(id) else ids.remove(id)
        favorites.edit().putStringSet(KEY, ids).apply()
    }

    companion object {
        private const val KEY = "ids"
    }
}
