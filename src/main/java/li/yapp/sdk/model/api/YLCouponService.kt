/*
 * Retrofit declarations of the coupon calls: lists and details come from a full URL the caller
 * passes, while the writes post form fields or a JSON body to fixed paths.
 */
package li.yapp.sdk.model.api

import li.yapp.sdk.features.coupon.data.api.YLCouponDetailJSON
import li.yapp.sdk.features.coupon.data.api.YLCouponJSON
import li.yapp.sdk.features.coupon.data.api.YLCouponMigrateRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/** The backend's coupon calls, relative to the server's address. */
internal interface YLCouponService {

    /**
     * The passed url is the request address, resolved against the base URL when it is relative.
     */
    @GET
    fun requestCouponList(@Url url: String): Call<YLCouponJSON>

    @GET
    fun requestCouponDetail(@Url url: String): Call<YLCouponDetailJSON>

    /**
     * Form-encoded, so the id goes in the request body, not the query.
     */
    @FormUrlEncoded
    @POST("coupon/use")
    fun useCoupon(@Field("id") id: String): Call<Unit>

    @FormUrlEncoded
    @POST("coupon/favorite")
    fun saveCouponFavorite(@Field("id") id: String, @Field("favorite") favorite: Boolean): Call<Unit>

    @POST("coupon/migrate")
    fun migrateCoupons(@Body coupons: List<YLCouponMigrateRequest>): Call<Unit>

    @GET("coupon/shared")
    fun requestSharedCoupons(): Call<List<String>>
}
