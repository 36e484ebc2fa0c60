/*
 * Decides on launch whether to show the introduction. The view model is given the tabbar's links
 * and the network state, and each Welcome value it posts is handled here. An Introduction adds the
 * resolved fragment once, NoNetwork shows a retry snackbar that stays until dismissed, and Start
 * forwards the launch intent to the main screen and ends this activity.
 */
package li.yapp.sdk.features.introduction.presentation.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import app.listeners.ActionClickListener
import app.viewmodel.ViewModelAction
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref
import li.yapp.sdk.R
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.features.introduction.presentation.viewmodel.WelcomeActivityViewModel
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.util.YLNetworkUtil
import li.yapp.sdk.view.activity.YLFragmentActivity
import li.yapp.sdk.view.activity.YLMainActivity

/**
 * Shows the app's introduction before the main screen, then starts the main screen with the
 * intent it was given.
 */
class YLWelcomeActivity : YLFragmentActivity() {

    private lateinit var viewModel: WelcomeActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        viewModel = ViewModelProvider(this).get(WelcomeActivityViewModel::class.java)
        // Set before anything reaches the view model, whose preferences field is lateinit.
        viewModel.preferences = getSharedPreferences("welcome", MODE_PRIVATE)
        // onStart marks the introduction as seen and posts Start, which the observer below turns
        // into the main screen.
        findViewById<Button>(R.id.welcome_start).setOnClickListener { viewModel.onStart() }
        viewModel.welcome.observe(this) { welcome ->
            when (welcome) {
                is WelcomeActivityViewModel.Welcome.Introduction -> {
                    // After recreation the fragment manager has already restored the fragment, and
                    // the redelivered value must not add a second one.
                    if (supportFragmentManager.findFragmentById(R.id.content_fragment) != null) return@observe
                    val link = welcome.link
                    // A link without an href, or one the router cannot turn into a fragment, skips
                    // straight to the start.
                    val fragment = link._href?.let { Router().resolveFragment(this, it, link._type) } ?: return@observe viewModel.onStart()
                    fragment.arguments = Bundle().apply { putString("link", YLGsonUtil.gson().toJson(link)) }
                    supportFragmentManager.beginTransaction().add(R.id.content_fragment, fragment).commit()
                }
                is WelcomeActivityViewModel.Welcome.NoNetwork -> {
                    // The holder exists before the snackbar, so it can be passed to the action's
                    // listener and filled in afterwards.
                    val snackbar = Ref.ObjectRef<Snackbar?>()
                    snackbar.element = Snackbar.make(findViewById<View>(R.id.content_fragment), R.string.reload_data_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.reload, ActionClickListener(this, snackbar, 6))
                        .apply { show() }
                }
                else -> {
                    // Copying the launching intent keeps its action, data and extras; only the
                    // target class changes.
                    startActivity(Intent(intent).setClass(this, YLMainActivity::class.java))
                    // Finishing keeps the welcome screen off the back stack.
                    finish()
                }
            }
        }
        val tabbar = (application as YLApplication).tabbarJson
        if (tabbar == null) {
            // Without the tabbar JSON there are no links to check, so the app restarts and nothing
            // is retrieved.
            YLRouter.restartApp(this)
            return
        }
        // Retrieval runs only on a fresh start. After recreation the view model still holds its
        // last value, and LiveData redelivers it.
        if (savedInstanceState == null) ViewModelAction(viewModel, YLNetworkUtil.isOnline(this)).onRetrieve(tabbar)
    }
}
