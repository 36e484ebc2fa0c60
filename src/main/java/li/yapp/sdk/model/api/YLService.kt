/*
 * Retrofit declarations of media content calls; as suspend functions, each returns the parsed body
 * directly and throws on failure instead of returning a Call.
 */
package li.yapp.sdk.model.api

import li.yapp.sdk.features.ebook.data.api.YLBookJSON
import li.yapp.sdk.features.photo.data.api.YLPhotoJSON
import li.yapp.sdk.features.video.data.api.YLVideoJSON
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's backend, relative to the server's address.
 */
internal interface YLService {

    @GET("photo/{id}")
    suspend fun requestPhotoContents(@Path("id") id: String): YLPhotoJSON

    /**
     * id fills the path segment and detailId the id query parameter; for example, id "5" and
     * detailId "7" give photo_detail/5?id=7.
     */
    @GET("photo_detail/{id}")
    suspend fun requestPhotoDetailContents(@Path("id") id: String, @Query("id") detailId: String): YLPhotoJSON

    @GET
    suspend fun requestVideoList(@Url url: String): YLVideoJSON

    @GET
    suspend fun requestBookSkuJSON(@Url url: String): YLBookJSON
}
