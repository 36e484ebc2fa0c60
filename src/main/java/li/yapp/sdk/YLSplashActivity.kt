package li.yapp.sdk

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.billing.handlers.LogErrorConsumer
import app.dispatch.MultiCallback
import app.mapper.RequestCacheFunction
import dagger.hilt.EntryPoints
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.config.YLActivationCodeManager
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features.introduction.presentation.view.YLWelcomeActivity
import li.yapp.sdk.features_y4c.auth.AuthenticationManager
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.rx.Gsonizer
import li.yapp.sdk.rx.request.RequestCacheObservable
import li.yapp.sdk.view.activity.YLMainActivity
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * The launcher: loads the tabbar from the server, then opens the welcome screen, which opens the
 * main screen (with the url the app was opened with, if any).
 */
class YLSplashActivity : AppCompatActivity(), YLApplication.OnRetrieveTabbarJSONListener {

    lateinit var okHttpClient: OkHttpClient
    lateinit var authenticationManager: AuthenticationManager
    lateinit var requestCacheObservable: RequestCacheObservable

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entryPoint = EntryPoints.get(applicationContext, YLAppModule.AppEntryPoint::class.java)
        YLSplashActivity_MembersInjector(entryPoint.okHttpClient(), entryPoint.authenticationManager(), entryPoint.requestCacheObservable())
            .injectMembers(this)

        val application = application as YLApplication
        val url = entryPoint.server().resolve("tabbar").toString()
        @Suppress("UNCHECKED_CAST")
        disposable = (RequestCacheFunction(requestCacheObservable, 1).apply(url) as Observable<Response>)
            .map(Gsonizer(YLTabbarJSON::class.java))
            .subscribeOn(Schedulers.io())
            .subscribe(MultiCallback(application, this, 0), LogErrorConsumer.splashRequestErrorLogger)
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onRetrieve(json: YLTabbarJSON) {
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
