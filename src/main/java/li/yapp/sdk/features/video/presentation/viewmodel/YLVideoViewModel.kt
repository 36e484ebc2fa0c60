/*
 * Loads the video list for one URL, which is passed at creation through assisted injection.
 * provideFactory wraps the generated Factory so that viewModels can build the view model with that
 * URL. Each reloadData call runs the request in viewModelScope and emits success or failure as a
 * Result, so errors reach the collector without ending the flow.
 */
package li.yapp.sdk.features.video.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import li.yapp.sdk.features.video.data.YLVideoRepository
import li.yapp.sdk.features.video.domain.entry.YLVideoData

/**
 * The video list at url: each reloadData emits the loaded list, or the error, to videoData.
 */
internal class YLVideoViewModel @AssistedInject constructor(
    private val repository: YLVideoRepository,
    @Assisted private val url: String
) : ViewModel() {

    /**
     * replay = 1 keeps the last result for new collectors, such as a re-created fragment view.
     * Earlier results are dropped.
     */
    private val mutableVideoData = MutableSharedFlow<Result<YLVideoData>>(replay = 1)
    val videoData: Flow<Result<YLVideoData>> = mutableVideoData

    fun reloadData() {
        viewModelScope.launch {
            // runCatching turns a thrown error into a failure Result, so one failed load does not
            // stop later reloads from being delivered.
            mutableVideoData.emit(runCatching { repository.requestList(url) })
        }
    }

    @AssistedFactory
    interface Factory {
        fun create(url: String): YLVideoViewModel
    }

    companion object {
        /**
         * The returned factory ignores modelClass and always builds a view model for this url. The
         * unchecked cast relies on the caller asking for YLVideoViewModel.
         */
        fun provideFactory(factory: Factory, url: String) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = factory.create(url) as T
        }
    }
}
