/*
 * subscribe finds the app's RequestCacheObservable through a Hilt entry point, fetches url through
 * RequestCacheFunction and parses the body with Gsonizer on the IO scheduler. Each subscribe
 * replaces the stored Disposable, so dispose cancels only the latest subscription. Subclasses
 * change how documents are delivered by overriding accept.
 */
package li.yapp.sdk.rx.request

import android.content.Context
import app.mapper.RequestCacheFunction
import dagger.hilt.EntryPoints
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.rx.Gsonizer
import okhttp3.Response

/**
 * A GET of url parsed into clazz. subscribe sends the document to onNext, or the error to onError,
 * on the main thread.
 */
open class RequestObservable protected constructor(
    private val url: String,
    private val clazz: Class<*>,
    private val onError: Consumer<in Any>
) {
    /**
     * This is null when the object is built through the protected constructor; accept then drops
     * the document unless a subclass overrides it.
     */
    private var onNext: Consumer<in Any>? = null
    private var disposable: Disposable? = null

    constructor(url: String, clazz: Class<*>, onNext: Consumer<in Any>, onError: Consumer<in Any>) : this(url, clazz, onError) {
        this.onNext = onNext
    }

    fun subscribe(context: Context) {
        val cache = EntryPoints.get(context.applicationContext, YLAppModule.AppEntryPoint::class.java)
            .requestCacheObservable().get()
        @Suppress("UNCHECKED_CAST")
        disposable = (RequestCacheFunction(cache, 0).apply(url) as Observable<Response>)
            .map(Gsonizer(clazz as Class<Any>))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ accept(it) }, onError)
    }

    fun dispose() {
        disposable?.dispose()
    }

    /**
     * Runs on the main thread once for each parsed document.
     */
    protected open fun accept(json: Any) {
        onNext?.accept(json)
    }
}
