package li.yapp.sdk.rx.request

import io.reactivex.functions.Consumer
import li.yapp.sdk.model.gson.YLCommonJSON

/**
 * A RequestObservable that keeps the last document and tells the consumer whether a new one
 * differs from it.
 */
class RequestObservable2(
    url: String,
    clazz: Class<out YLCommonJSON>,
    var consumer: Consumer<in StateCacheResponse<*>>?,
    onError: Consumer<in Any>
) : RequestObservable(url, clazz, onError) {

    var cachedJson: YLCommonJSON? = null

    // The cache compare of app.callback.BranchConsumer(this, 10), which takes its place once the
    // merged callback classes compile.
    override fun accept(json: Any) {
        json as YLCommonJSON
        val hasUpdate = cachedJson?.let { json.signature() != it.signature() } ?: true
        cachedJson = json
        consumer?.accept(StateCacheResponse(json, false, hasUpdate))
    }
}
