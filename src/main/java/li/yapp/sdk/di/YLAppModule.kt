/*
 * Provides the app-wide network singletons: one OkHttpClient, the server's base URL and YLService,
 * a Retrofit service that parses replies with the app's Gson. YLCouponModule builds its services
 * from the same client and URL bindings. AppEntryPoint hands these singletons to classes that Hilt
 * does not inject; YLGPSCheckin, for one, takes its HTTP client from it.
 */
package li.yapp.sdk.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Provider
import javax.inject.Singleton
import li.yapp.sdk.R
import li.yapp.sdk.features_y4c.auth.AuthenticationManager
import li.yapp.sdk.model.api.YLService
import li.yapp.sdk.repository.activity.YLBigBangRepository
import li.yapp.sdk.rx.request.RequestCacheObservable
import li.yapp.sdk.util.YLGsonUtil
import network.LazyCallFactory
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object YLAppModule {

    /**
     * A client with OkHttp's defaults, and the single instance behind every Retrofit service built
     * from this binding and YLCouponModule's.
     */
    @Provides
    @Singleton
    fun okHttpClient(): OkHttpClient = OkHttpClient()

    // The app's server: the "yl.server" system property where the host sets one, else the
    // yl_server setting.
    @Provides
    @Singleton
    fun server(@ApplicationContext context: Context): HttpUrl =
        (System.getProperty("yl.server") ?: context.getString(R.string.yl_server)).toHttpUrl()

    // The client is built on the first request only.
    @Provides
    @Singleton
    internal fun service(client: dagger.Lazy<OkHttpClient>, server: HttpUrl): YLService = Retrofit.Builder()
        .baseUrl(server)
        .callFactory(LazyCallFactory(lazy { client.get() }))
        .addConverterFactory(GsonConverterFactory.create(YLGsonUtil.gson()))
        .build()
        .create(YLService::class.java)

    /**
     * Read with EntryPoints.get on the application context by code outside Hilt's injection.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface AppEntryPoint {
        // The binding is a singleton, so each get() returns the same client.
        fun okHttpClient(): Provider<OkHttpClient>
        fun authenticationManager(): Provider<AuthenticationManager>
        fun requestCacheObservable(): Provider<RequestCacheObservable>
        fun server(): HttpUrl
        fun bigBangRepository(): YLBigBangRepository
    }
}
