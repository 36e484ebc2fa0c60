/*
 * Loads scroll menu data and exposes the progress of each load as a state flow of UiState values.
 * reloadData runs the use case on the IO dispatcher and writes the result back on the main
 * dispatcher. All loads share one scope, and onCleared cancels that scope so pending loads stop.
 * getSuccessData reads the latest loaded data without collecting the flow.
 */
package li.yapp.sdk.features.scrollmenu.presentation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import li.yapp.sdk.core.domain.util.DataResult
import li.yapp.sdk.features.scrollmenu.data.api.YLScrollMenuJSON
import li.yapp.sdk.features.scrollmenu.domain.entity.ScrollMenuData
import li.yapp.sdk.features.scrollmenu.domain.usecase.GetScrollMenuDataUseCase
import li.yapp.sdk.rx.request.StateCacheResponse

class ScrollMenuFragmentViewModel(
    application: Application,
    private val getScrollMenuData: GetScrollMenuDataUseCase,
) : AndroidViewModel(application) {
    private var scope: CoroutineScope? = null

    private val mutableUiState: MutableStateFlow<UiState> = MutableStateFlow(UiState.Initial)
    val uiState: StateFlow<UiState> = mutableUiState

    /**
     * Returns null in every state except Success.
     */
    fun getSuccessData(): ScrollMenuData? =
        (uiState.value as? UiState.Success)?.data

    // Lazily created scope, recreated after onCleared has discarded it
    fun getScope(): CoroutineScope =
        scope ?: CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also { scope = it }

    override fun onCleared() {
        super.onCleared()
        // If no scope exists, getScope creates one first, so cancel never runs on null.
        getScope().cancel()
        scope = null
    }

    fun reloadData(
        url: String,
        bindRequestObservable: suspend (String) -> Result<StateCacheResponse<YLScrollMenuJSON>>,
    ): Job = getScope().launch {
        // Loading is shown only before the first result; later reloads keep the previous Success
        // or Error visible until the new result replaces it.
        if (uiState.value is UiState.Initial) {
            mutableUiState.value = UiState.Loading
        }

        withContext(Dispatchers.IO) {
            // Any other DataResult leaves the state unchanged.
            when (val result = getScrollMenuData(url, bindRequestObservable)) {
                is DataResult.Success -> withContext(Dispatchers.Main) { mutableUiState.value = UiState.Success(result.data) }
                is DataResult.Failure -> withContext(Dispatchers.Main) { mutableUiState.value = UiState.Error(result.throwable) }
                else -> Unit
            }
        }
    }

    sealed class UiState {
        object Initial : UiState()
        object Loading : UiState()
        data class Success(val data: ScrollMenuData) : UiState()
        data class Error(val throwable: Throwable) : UiState()
    }
}
