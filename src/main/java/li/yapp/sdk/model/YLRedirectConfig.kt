/*
 * Configured with the builder methods, then redirect() writes the entry, its first link and its
 * title into the bundle and picks a target. An activity class wins. Otherwise, a screen resolved
 * by Router is pushed onto the nearest YLRootFragment, or started in a YLFragmentBaseActivity when
 * there is none. A JSON link without a screen shows a toast, and any other link goes to
 * ACTION_VIEW. start() passes the same bundle as intent extras.
 */
package li.yapp.sdk.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import li.yapp.sdk.R
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.model.gson.YLCommonEntry
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.activity.YLFragmentBaseActivity
import li.yapp.sdk.view.activity.YLMainActivity
import li.yapp.sdk.view.fragment.YLRootFragment

/**
 * Opens an entry's first link. With an activity class, that activity gets the entry. Otherwise a
 * link with a screen opens it in the current tab (or in a YLFragmentBaseActivity outside the tabs),
 * a JSON link without one shows an error, and any other link goes to the system.
 */
class YLRedirectConfig internal constructor(private val context: Context, private val fragment: Fragment?) {

    private var entry: YLCommonEntry? = null
    private var activityClass: Class<*>? = null
    /**
     * Shared by putBundle and redirect; it carries the extras to an activity, or the arguments to
     * a pushed screen.
     */
    private val bundle = Bundle()

    fun entry(entry: YLCommonEntry?) = apply { this.entry = entry }

    fun fakeEntry(href: String?) = entry(YLCommonEntry.makeFakeEntry(href))

    fun fakeEntry(link: YLLink?) = entry(YLCommonEntry.makeFakeEntry(link))

    /**
     * The keys "entry", "link" and "NAVIGATION_TITLE" are overwritten by redirect().
     */
    fun putBundle(key: String, value: String?) = apply { bundle.putString(key, value) }

    fun activityClass(activityClass: Class<*>) = apply { this.activityClass = activityClass }

    fun redirect() {
        val entry = entry ?: return
        // With no entry or no link, nothing happens.
        val link = entry.link.firstOrNull() ?: return
        val gson = YLGsonUtil.gson()
        bundle.putString("entry", gson.toJson(entry))
        bundle.putString("link", gson.toJson(link))
        bundle.putString("NAVIGATION_TITLE", entry.title)
        // An activity class is started even when the link has no href.
        activityClass?.let {
            start(Intent(context, it))
            return
        }
        val href = link._href ?: return
        // A screen is resolved only when the context is an Activity; otherwise the link falls
        // through to the toast or system branches.
        val screen = (context as? Activity)?.let { Router().resolveFragment(it, href, link._type) }
        val root = rootFragment()
        when {
            screen != null && root != null -> root.push(screen.apply { arguments = bundle })
            screen != null -> start(Intent(context, YLFragmentBaseActivity::class.java))
            // JSON that no screen can show has nowhere to go, so it ends in a toast.
            link._type == Router.JSON -> Toast.makeText(context, R.string.redirect_error, Toast.LENGTH_SHORT).show()
            else -> start(Intent(Intent.ACTION_VIEW, Uri.parse(href)))
        }
    }

    private fun rootFragment(): YLRootFragment? {
        var f = fragment
        // Walks up the parent fragments to the nearest root.
        while (f != null && f !is YLRootFragment) f = f.parentFragment
        // Without one in the chain, it falls back to the current root of a YLMainActivity context.
        return f as? YLRootFragment ?: (context as? YLMainActivity)?.currentRootFragment
    }

    private fun start(intent: Intent) {
        intent.putExtras(bundle)
        // Starting an activity from a non-Activity context needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        /**
         * Passing the fragment lets rootFragment() find the root through its parents.
         */
        @JvmStatic
        fun from(fragment: Fragment) = YLRedirectConfig(fragment.requireActivity(), fragment)

        @JvmStatic
        fun from(activity: Activity) = YLRedirectConfig(activity, null)
    }
}
