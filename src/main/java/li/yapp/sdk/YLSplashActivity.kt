package li.yapp.sdk

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.billing.handlers.BillingPurchaseCallback
import app.billing.handlers.LogErrorConsumer
import app.dispatch.MultiCallback
import app.mapper.RequestCacheFunction
import app.mapper.ResponseMapper
import dagger.hilt.EntryPoints
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.config.YLActivationCodeManager
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features.introduction.presentation.view.YLWelcomeActivity
import li.yapp.sdk.features_y4c.auth.AuthenticationManager
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.rx.request.RequestCacheObservable
import li.yapp.sdk.view.activity.YLMainActivity
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The launcher: loads the tabbar from the server, then opens the welcome screen, which opens the
 * main screen (with the url the app was opened with, if any). A url carrying an activation code
 * opens the main screen only once the code is kept: the server's tabbar for the code names it.
 * Each start also asks for the device id (kept once given) and the bootstrap settings.
 */
class YLSplashActivity : AppCompatActivity(), YLApplication.OnRetrieveTabbarJSONListener {

    lateinit var okHttpClient: OkHttpClient
    lateinit var authenticationManager: AuthenticationManager
    lateinit var requestCacheObservable: RequestCacheObservable

    private var disposable: Disposable? = null
    private lateinit var server: HttpUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entryPoint = EntryPoints.get(applicationContext, YLAppModule.AppEntryPoint::class.java)
        YLSplashActivity_MembersInjector(entryPoint.okHttpClient(), entryPoint.authenticationManager(), entryPoint.requestCacheObservable())
            .injectMembers(this)

        entryPoint.bigBangRepository().run {
            requestApplicationDeviceId().ignoreElements().andThen(requestBootstrap())
                .subscribeOn(Schedulers.io()).subscribe({}, LogErrorConsumer.splashRequestErrorLogger)
        }

        val application = application as YLApplication
        server = entryPoint.server()
        val url = server.resolve("tabbar").toString()
        @Suppress("UNCHECKED_CAST")
        disposable = (RequestCacheFunction(requestCacheObservable, 1).apply(url) as Observable<Response>)
            .map(ResponseMapper.TABBAR_PARSER)
            .subscribeOn(Schedulers.io())
            .subscribe(MultiCallback(application, this, 0), LogErrorConsumer.splashRequestErrorLogger)
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onRetrieve(json: YLTabbarJSON) {
        val code = intent.data?.getQueryParameter("code")
        if (code != null) {
            val manager = YLActivationCodeManager(this)
            val loaded = BillingPurchaseCallback(this, manager, code, intent.dataString)
            loaded.run()
            if (isFinishing) return
            val request = Request.Builder().url(server.newBuilder("activation")!!.addQueryParameter("code", code).build()).build()
            disposable = Observable.fromCallable { okHttpClient.newCall(request).execute() }
                .map(ResponseMapper.ACTIVATION_MAPPER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ MultiCallback(code, manager, 2).onRetrieve(it as YLTabbarJSON) }, LogErrorConsumer.splashRequestErrorLogger, loaded)
            return
        }
        startActivity(Intent(this, YLWelcomeActivity::class.java).putExtra(YLMainActivity.EXTRA_URL, intent.dataString))
        finish()
    }

    // The activation code kept on this device was read (app.billing.handlers.BillingPurchaseCallback):
    // when it is the code the app keeps, the main screen opens with the link.
    fun onLocalActivationCodeDataLoaded(manager: YLActivationCodeManager, activationCode: String, url: String?) {
        if (manager.preferences.activationCode == activationCode) {
            startActivity(Intent(this, YLMainActivity::class.java).putExtra(YLMainActivity.EXTRA_URL, url))
            finish()
        }
    }

    companion object {
        private const val TAG = "YLSplashActivity"
    }
}
