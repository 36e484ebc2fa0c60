/*
 * Sets the navigation bar from the intent on every creation. Only on first creation, it resolves
 * the link's href and type through Router into a fragment in R.id.content_fragment. A link that is
 * missing, has no href or has no screen for it closes the activity at once.
 */
package li.yapp.sdk.view.activity

import android.os.Bundle
import android.view.View
import dagger.hilt.android.AndroidEntryPoint
import li.yapp.sdk.R
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.YLNavigationBar

/**
 * A screen outside the tabs: the screen of the "link" extra, given all extras as arguments. The
 * navigation bar shows "NAVIGATION_TITLE", unless "NO_NAVIGATION_BAR" is "1".
 */
@AndroidEntryPoint(YLFragmentActivity::class)
class YLFragmentBaseActivity : Hilt_YLFragmentBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_base)
        findViewById<YLNavigationBar>(R.id.navigation_bar).apply {
            title = intent.getStringExtra("NAVIGATION_TITLE")
            if (intent.getStringExtra("NO_NAVIGATION_BAR") == "1") visibility = View.GONE
        }
        if (savedInstanceState == null) {
            val link = YLGsonUtil.gson().fromJson(intent.getStringExtra("link"), YLLink::class.java)
            val fragment = link?._href?.let { Router().resolveFragment(this, it, link._type) }
            if (fragment == null) {
                finish()
                return
            }
            // The fragment gets every extra, including the link JSON and the bar settings, not
            // only the ones it needs.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.content_fragment, fragment).commit()
        }
    }
}
