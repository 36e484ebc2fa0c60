/*
 * Provides the video repository over a remote data source built on the shared YLService. The
 * method has no scope annotation, so each injection builds a new one.
 */
package li.yapp.sdk.features.video.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import li.yapp.sdk.features.video.data.YLVideoRemoteDataSource
import li.yapp.sdk.features.video.data.YLVideoRepository
import li.yapp.sdk.model.api.YLService

@Module
@InstallIn(SingletonComponent::class)
object YLVideoModule {
    @Provides
    internal fun videoRepository(service: YLService): YLVideoRepository =
        YLVideoRepository(YLVideoRemoteDataSource(service))
}
