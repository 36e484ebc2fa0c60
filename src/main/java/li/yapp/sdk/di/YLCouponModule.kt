/*
 * Builds the coupon and device-id Retrofit services on the shared OkHttpClient and server URL
 * bindings, each as a scoped singleton.
 */
package li.yapp.sdk.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import li.yapp.sdk.model.api.YLBigBangService
import li.yapp.sdk.model.api.YLCouponService
import li.yapp.sdk.util.YLGsonUtil
import network.LazyCallFactory
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The coupon and device id calls to the app's server, made as YLAppModule makes YLService. */
@Module
@InstallIn(SingletonComponent::class)
object YLCouponModule {

    /**
     * A fresh Retrofit for each service, with the same base URL and converter; client.get() runs
     * only when the lazy is first read, not while the service is built.
     */
    private fun retrofit(client: dagger.Lazy<OkHttpClient>, server: HttpUrl) = Retrofit.Builder()
        .baseUrl(server)
        .callFactory(LazyCallFactory(lazy { client.get() }))
        .addConverterFactory(GsonConverterFactory.create(YLGsonUtil.gson()))
        .build()

    /**
     * The one coupon service instance for the app.
     */
    @Provides
    @Singleton
    internal fun couponService(client: dagger.Lazy<OkHttpClient>, server: HttpUrl): YLCouponService =
        retrofit(client, server).create(YLCouponService::class.java)

    /**
     * The one YLBigBangService instance, built the same way as the coupon service.
     */
    @Provides
    @Singleton
    internal fun bigBangService(client: dagger.Lazy<OkHttpClient>, server: HttpUrl): YLBigBangService =
        retrofit(client, server).create(YLBigBangService::class.java)
}
