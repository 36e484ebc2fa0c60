// GLSupport (below) stands in for the GL renderer of the sign-in screen's background.
package li.yapp.sdk.features_y4c.auth.presentation.view

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.EntryPoints
import li.yapp.sdk.R
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features_y4c.auth.presentation.viewmodel.YLAuthViewModel
import li.yapp.sdk.view.activity.YLFragmentActivity

/**
 * The member sign-in screen, over the app's moving background. Signing in ends it with RESULT_OK.
 */
class YLAuthActivity : YLFragmentActivity() {

    private lateinit var viewModel: YLAuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        intent.getStringExtra("NAVIGATION_TITLE")?.let { title = it }
        viewModel = ViewModelProvider(this).get(YLAuthViewModel::class.java)
        viewModel.authenticationManager = EntryPoints.get(applicationContext, YLAppModule.AppEntryPoint::class.java).authenticationManager().get()
        val background = findViewById<ImageView>(R.id.auth_background)
        GLSupport.image?.let { background.setImageBitmap(it) }
        viewModel.backgroundCallback = object : YLAuthViewModel.BackgroundCallback {
            override fun startBlur() { GLSupport.blurred = true }
            override fun stopBlur() { GLSupport.blurred = false }
        }
        // join point: app.callback.BranchConsumer(viewModel, 6) turns the blur on and off as the
        // fields change.
        findViewById<EditText>(R.id.auth_email).doAfterTextChanged { viewModel.emailLiveData.value = it?.toString() }
        findViewById<EditText>(R.id.auth_password).doAfterTextChanged { viewModel.passwordLiveData.value = it?.toString() }
        findViewById<Button>(R.id.auth_submit).setOnClickListener { viewModel.submit() }
        val message = findViewById<TextView>(R.id.auth_message)
        viewModel.message.observe(this) { message.setText(it) }
        viewModel.signedIn.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Stands in for the GL renderer of the background (an image, or a video of the given size,
     * drawn blurred while the form is in use): it keeps what it would draw.
     */
    object GLSupport {
        var image: Bitmap? = null
            private set
        var videoWidth = 0
            private set
        var videoHeight = 0
            private set
        var blurred = false

        @JvmStatic
        fun setImage(bitmap: Bitmap) {
            image = bitmap
        }

        @JvmStatic
        fun setVideoSize(width: Int, height: Int) {
            videoWidth = width
            videoHeight = height
        }
    }
}
