package li.yapp.sdk.features.photoframe.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The photo frame screen: camera mode (live preview and shutter) or trimming mode (the taken
 * picture). The shutter works once the camera is ready.
 */
class YLPhotoFrameViewModel : ViewModel() {

    private val _isCameraMode = MutableLiveData(true)
    val isCameraMode: LiveData<Boolean> = _isCameraMode
    private val _shutterEnabled = MutableLiveData(false)
    val shutterEnabled: LiveData<Boolean> = _shutterEnabled

    var isReady = false
        set(value) {
            field = value
            _shutterEnabled.value = value && _isCameraMode.value == true
        }

    fun changeMode(isCameraMode: Boolean) {
        _isCameraMode.value = isCameraMode
        _shutterEnabled.value = isReady && isCameraMode
    }
}
