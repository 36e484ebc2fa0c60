/*
 * Shows, over the whole screen, the screen that the first link of a JSON entry from the "entry"
 * extra resolves to through Router, giving that fragment the link as JSON in its "link" argument.
 * Without a resolvable link the activity finishes at once.
 */
package li.yapp.sdk.features.point2.presentation.view

import android.os.Bundle
import li.yapp.sdk.R
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.activity.YLFragmentActivity

/**
 * The screen of the point card's "entry" over the whole screen, without tabs or navigation bar.
 */
class YLPointCardFullScreenActivity : YLFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)
        // On re-creation the fragment manager restores the fragment already added, so adding it
        // again would put a second one on top.
        if (savedInstanceState != null) return
        val entry = YLGsonUtil.gson().fromJson(intent.getStringExtra("entry"), YLEntry::class.java)
        val link = entry?.link?.firstOrNull()
        val fragment = link?._href?.let { Router().resolveFragment(this, it, link._type) }
        if (fragment == null) {
            finish()
            return
        }
        fragment.arguments = Bundle().apply { putString("link", YLGsonUtil.gson().toJson(link)) }
        supportFragmentManager.beginTransaction().add(R.id.content_fragment, fragment).commit()
    }
}
