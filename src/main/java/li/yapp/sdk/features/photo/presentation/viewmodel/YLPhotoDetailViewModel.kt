/*
 * Loads the detail for one id and detailId, fixed at construction, and publishes each attempt as a
 * Result on a shared flow. Hilt supplies the use case while the screen supplies the two ids
 * through the assisted Factory, which provideFactory wraps for ViewModelProvider. Because the flow
 * replays one value, a collector that starts late still gets the latest outcome.
 */
package li.yapp.sdk.features.photo.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import li.yapp.sdk.features.photo.domain.entity.YLPhotoDetailInfo
import li.yapp.sdk.features.photo.domain.usecase.YLPhotoUseCase

/**
 * The photos of one album (id, detailId): each reloadData emits them, or the error, to
 * photoDetailData.
 */
class YLPhotoDetailViewModel @AssistedInject internal constructor(
    private val useCase: YLPhotoUseCase,
    @Assisted("id") private val id: String,
    @Assisted("detailId") private val detailId: String
) : ViewModel() {

    /**
     * replay = 1 keeps the last Result for a collector that subscribes after the load; before any
     * load a collector receives nothing.
     */
    private val mutablePhotoDetailData = MutableSharedFlow<Result<YLPhotoDetailInfo>>(replay = 1)
    val photoDetailData: Flow<Result<YLPhotoDetailInfo>> = mutablePhotoDetailData

    fun reloadData() {
        viewModelScope.launch {
            // runCatching turns an exception from the request into Result.failure instead of
            // ending the coroutine; overlapping calls each emit, the one finishing last being
            // replayed.
            mutablePhotoDetailData.emit(runCatching { useCase.requestPhotoDetailInfo(id, detailId) })
        }
    }

    @AssistedFactory
    interface Factory {
        fun create(@Assisted("id") id: String, @Assisted("detailId") detailId: String): YLPhotoDetailViewModel
    }

    companion object {
        /**
         * Lets ViewModelProvider create the view model with ids that Hilt cannot know; whatever
         * class is asked for, this view model is returned.
         */
        fun provideFactory(factory: Factory, id: String, detailId: String) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = factory.create(id, detailId) as T
        }
    }
}
