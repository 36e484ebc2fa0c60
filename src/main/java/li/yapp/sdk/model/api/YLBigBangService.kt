/*
 * Retrofit declarations of two start-up calls; each returns a Call, which sends nothing until it
 * is executed or enqueued.
 */
package li.yapp.sdk.model.api

import li.yapp.sdk.model.gson.fragmented.YLBigBangJSON
import li.yapp.sdk.model.gson.fragmented.YLBootstrapJSON
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/** The backend's device id and start settings. */
internal interface YLBigBangService {

    /**
     * Each map entry becomes one request header.
     */
    @POST("device_id")
    fun requestApplicationDeviceId(@HeaderMap headers: Map<String, String>): Call<YLBigBangJSON>

    @GET("bootstrap")
    fun requestBootstrap(): Call<YLBootstrapJSON>
}
