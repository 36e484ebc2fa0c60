/*
 * Gives Hilt, for the app-wide component, the photo use case and a single Coil image loader. Each
 * injection of the use case builds a new chain of repository and remote source over YLService. The
 * loader receives the HTTP client through dagger.Lazy and calls get() only inside Coil's client
 * factory, so the client is first needed when an image loads.
 */
package li.yapp.sdk.features.photo.di

import android.content.Context
import coil.ImageLoader
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import li.yapp.sdk.features.photo.data.YLPhotoRemoteDataSource
import li.yapp.sdk.features.photo.data.YLPhotoRepository
import li.yapp.sdk.features.photo.domain.usecase.YLPhotoUseCase
import li.yapp.sdk.model.api.YLService
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object YLPhotoModule {

    @Provides
    internal fun photoUseCase(service: YLService): YLPhotoUseCase =
        YLPhotoUseCase(YLPhotoRepository(YLPhotoRemoteDataSource(service)))

    // Images load through the app's HTTP client.
    @Provides
    @Singleton
    fun imageLoader(@ApplicationContext context: Context, client: dagger.Lazy<OkHttpClient>): ImageLoader =
        ImageLoader.Builder(context).okHttpClient { client.get() }.build()
}
