/*
 * Parses the "entry" argument back into a tabbar entry and hands it to YLRedirectConfig, on first
 * creation only; later screens arrive through push.
 */
package li.yapp.sdk.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import li.yapp.sdk.R
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.util.YLGsonUtil

/**
 * A tab: opens its entry (the "entry" argument) in R.id.content_fragment, and keeps the screens
 * opened from it there, on its back stack.
 */
class YLRootFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_root, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val entry = YLGsonUtil.gson().fromJson(requireArguments().getString("entry"), YLTabbarJSON.Entry::class.java)
            YLRedirectConfig.from(this).entry(entry).redirect()
        }
    }

    /**
     * The first screen goes into an empty container without a back stack entry, and each later one
     * is stacked. Example: two pushes leave a back stack count of 1, so back returns to the first
     * screen and then, with the count at 0, falls through to the activity.
     */
    fun push(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction().replace(R.id.content_fragment, fragment)
        if (childFragmentManager.findFragmentById(R.id.content_fragment) != null) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }
}
