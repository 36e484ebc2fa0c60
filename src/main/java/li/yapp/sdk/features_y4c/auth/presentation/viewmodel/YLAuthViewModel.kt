package li.yapp.sdk.features_y4c.auth.presentation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.EntryPoints
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.R
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features_y4c.auth.AuthenticationManager

/**
 * The sign-in form: email and password, sent once at a time. The background is blurred while the
 * form is in use (app.callback.BranchConsumer kind 6 decides, from the fields below).
 */
class YLAuthViewModel(application: Application) : AndroidViewModel(application) {

    interface BackgroundCallback {
        fun startBlur()
        fun stopBlur()
    }

    val emailLiveData = MutableLiveData<String?>()
    val passwordLiveData = MutableLiveData<String?>()
    var backgroundCallback: BackgroundCallback? = null

    // The form takes no input once signed in.
    var isInputLocked = false
        private set
    var isSubmitting = false
        private set

    private val _message = MutableLiveData<String>()
    val message: LiveData<String> = _message
    private val _signedIn = MutableLiveData<Boolean>()
    val signedIn: LiveData<Boolean> = _signedIn

    private var disposable: Disposable? = null

    fun submit() {
        if (isInputLocked || isSubmitting) return
        val email = emailLiveData.value.orEmpty()
        val password = passwordLiveData.value.orEmpty()
        if (email.isEmpty() || password.isEmpty()) {
            _message.value = getApplication<Application>().getString(R.string.auth_input_required)
            return
        }
        isSubmitting = true
        disposable = manager().login(email, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { isSubmitting = false }
            .subscribe({
                isInputLocked = true
                _signedIn.value = true
            }, {
                val id = if (it is AuthenticationManager.AuthenticationException) R.string.auth_failed else R.string.reload_data_error
                _message.value = getApplication<Application>().getString(id)
            })
    }

    private fun manager() =
        EntryPoints.get(getApplication(), YLAppModule.AppEntryPoint::class.java).authenticationManager().get()

    override fun onCleared() {
        disposable?.dispose()
    }
}
