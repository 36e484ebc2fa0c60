package li.yapp.sdk.rx.request

import app.callback.BranchConsumer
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

    // The cache compare (app.callback.BranchConsumer branch 10).
    override fun accept(json: Any) = BranchConsumer(this, 10).accept(json)
}
