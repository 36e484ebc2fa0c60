// GLSupport (below) stands in for the GL renderer of the sign-in screen's background.
package li.yapp.sdk.features_y4c.auth.presentation.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import app.callback.BranchConsumer
import app.listeners.ActionClickListener
import app.misc.callbacks.DeferredTask
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.EntryPoints
import kotlin.jvm.internal.Ref
import li.yapp.sdk.R
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features_y4c.auth.presentation.viewmodel.YLAuthViewModel
import li.yapp.sdk.util.YLNetworkUtil
import li.yapp.sdk.view.activity.YLFragmentActivity

/**
 * The member sign-in screen, over the app's background image. Signing in ends it with RESULT_OK.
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
        // The app's sign-in background image (its "auth-background-image" setting) goes to the renderer.
        (application as YLApplication).getConfig("auth-background-image")?.let { url ->
            Glide.with(this).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    DeferredTask(resource, 10).run()
                    background.setImageBitmap(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
        viewModel.backgroundCallback = object : YLAuthViewModel.BackgroundCallback {
            override fun startBlur() { GLSupport.blurred = true }
            override fun stopBlur() { GLSupport.blurred = false }
        }
        // The blur turns on and off as the fields change.
        val blur = BranchConsumer(viewModel, 6)
        findViewById<EditText>(R.id.auth_email).doAfterTextChanged { viewModel.emailLiveData.value = it?.toString(); blur.accept(it) }
        findViewById<EditText>(R.id.auth_password).doAfterTextChanged { viewModel.passwordLiveData.value = it?.toString(); blur.accept(it) }
        findViewById<Button>(R.id.auth_submit).setOnClickListener { viewModel.submit() }
        val message = findViewById<TextView>(R.id.auth_message)
        viewModel.message.observe(this) { message.setText(it) }
        viewModel.signedIn.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        // Without a network, a snackbar offers to start the app again.
        if (!YLNetworkUtil.isOnline(this)) {
            val snackbar = Ref.ObjectRef<Snackbar?>()
            snackbar.element = Snackbar.make(background, R.string.reload_data_error, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.reload, ActionClickListener(this, snackbar, 10))
                .apply { show() }
        }
    }

    /**
     * Stands in for the GL renderer of the background (an image, drawn blurred while the form is
     * in use): it keeps what it would draw.
     */
    object GLSupport {
        var image: Bitmap? = null
            private set
        var blurred = false

        @JvmStatic
        fun setImage(bitmap: Bitmap) {
            image = bitmap
        }
    }
}
