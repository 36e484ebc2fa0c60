package li.yapp.sdk.features.shop.data

import app.dispatch.MultiCallback
import app.mapper.RequestCacheFunction
import io.reactivex.Maybe
import io.reactivex.Observable
import li.yapp.sdk.features.shop.data.api.YLShopJSON
import li.yapp.sdk.rx.Gsonizer
import li.yapp.sdk.rx.request.RequestCacheObservable
import okhttp3.Response

class YLShopRemoteDataSource(private val cache: RequestCacheObservable) {

    // The last list sent on; app.dispatch.MultiCallback (Maybe subscribe) keeps it.
    var lastJson: YLShopJSON? = null

    // A list whose signature is lastJson's is dropped.
    @Suppress("UNCHECKED_CAST")
    fun request(url: String): Observable<YLShopJSON> =
        (RequestCacheFunction(cache, 0).apply(url) as Observable<Response>).map(Gsonizer(YLShopJSON::class.java))
            .flatMapMaybe { Maybe.create(MultiCallback(this, it, 0)) } as Observable<YLShopJSON>
}
