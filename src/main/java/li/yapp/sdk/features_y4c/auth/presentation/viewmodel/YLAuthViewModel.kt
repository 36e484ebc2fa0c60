package li.yapp.sdk.features_y4c.auth.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.R
import li.yapp.sdk.features_y4c.auth.AuthenticationManager

/**
 * The sign-in form: email and password, sent once at a time. The background is blurred while the
 * form is in use (app.callback.BranchConsumer kind 6 decides, from the fields below).
 */
class YLAuthViewModel : ViewModel() {

    lateinit var authenticationManager: AuthenticationManager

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

    // The string resource of the form's message.
    private val _message = MutableLiveData<Int>()
    val message: LiveData<Int> = _message
    private val _signedIn = MutableLiveData<Boolean>()
    val signedIn: LiveData<Boolean> = _signedIn

    private var disposable: Disposable? = null

    fun submit() {
        if (isInputLocked || isSubmitting) return
        val email = emailLiveData.value.orEmpty()
        val password = passwordLiveData.value.orEmpty()
        if (email.isEmpty() || password.isEmpty()) {
            _message.value = R.string.auth_input_required
            return
        }
        isSubmitting = true
        disposable = authenticationManager.login(email, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { isSubmitting = false }
            .subscribe({
                isInputLocked = true
                _signedIn.value = true
            }, {
                _message.value = if (it is AuthenticationManager.AuthenticationException) R.string.auth_failed else R.string.reload_data_error
            })
    }

    override fun onCleared() {
        disposable?.dispose()
    }
}
