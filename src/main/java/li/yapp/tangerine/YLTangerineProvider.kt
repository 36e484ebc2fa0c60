package li.yapp.tangerine

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import li.yapp.sdk.support.YLTangerine

// The app hands its beacon module to the SDK's screens.
@Module
@InstallIn(SingletonComponent::class)
object YLTangerineProvider {
    @Provides
    @Singleton
    fun tangerine(): YLTangerine = YLTangerineModule()
}
