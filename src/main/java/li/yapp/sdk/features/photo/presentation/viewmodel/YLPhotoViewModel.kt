/*
 * Loads the album for one id given at construction and publishes each attempt as a Result on a
 * flow that replays the latest one. The screen obtains it through provideFactory, which passes the
 * id to the assisted Factory while Hilt supplies the use case.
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
import li.yapp.sdk.features.photo.domain.entity.YLPhotoInfo
import li.yapp.sdk.features.photo.domain.usecase.YLPhotoUseCase

/**
 * The photo album of one id: each reloadData emits the loaded album, or the error, to photoData.
 */
class YLPhotoViewModel @AssistedInject internal constructor(
    private val useCase: YLPhotoUseCase,
    @Assisted private val id: String
) : ViewModel() {

    /**
     * With replay = 1 a collector that starts after reloadData still receives the last outcome;
     * before any load it receives nothing.
     */
    private val mutablePhotoData = MutableSharedFlow<Result<YLPhotoInfo>>(replay = 1)
    val photoData: Flow<Result<YLPhotoInfo>> = mutablePhotoData

    fun reloadData() {
        viewModelScope.launch {
            // Failures of requestPhotoInfo become Result.failure instead of ending the coroutine.
            mutablePhotoData.emit(runCatching { useCase.requestPhotoInfo(id) })
        }
    }

    @AssistedFactory
    interface Factory {
        fun create(id: String): YLPhotoViewModel
    }

    companion object {
        fun provideFactory(factory: Factory, id: String) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = factory.create(id) as T
        }
    }
}
