/*
 * Hilt bindings for the free layout screen. An unscoped provider builds a use case over a fresh
 * repository and remote data source. An entry point lets fragments fetch that use case and the
 * search history sources from the application context.
 */
package li.yapp.sdk.features.telretor

import android.app.Application
import dagger.Module
import dagger.Provides
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import li.yapp.sdk.features.news.data.YLPrSearchHistoryLocalDataSource
import li.yapp.sdk.repository.fragment.YLSearchBarHistoryRepository
import li.yapp.sdk.rx.request.RequestCacheObservable

@Module
@InstallIn(SingletonComponent::class)
object YLBioModule {

    // A new use case for each screen: its data source keeps that screen's last layout
    @Provides
    fun bioUseCase(application: Application, requestCacheObservable: RequestCacheObservable, history: YLSearchBarHistoryRepository) =
        YLBioUseCase(application, YLBioRepository(YLBioRemoteDataSource(requestCacheObservable)), history)

    /**
     * Each bioUseCase() call goes through the unscoped provider, so it returns a new instance.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface BioEntryPoint {
        fun bioUseCase(): YLBioUseCase
        fun searchBarHistoryRepository(): YLSearchBarHistoryRepository
        fun prSearchHistoryLocalDataSource(): YLPrSearchHistoryLocalDataSource
    }
}
