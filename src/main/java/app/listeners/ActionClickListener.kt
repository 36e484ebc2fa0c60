/*
 * Turns one click into one of several actions, chosen by an integer mode fixed at construction.
 * The untyped owner and payload are cast to the types that mode expects, so the mode must match
 * the objects passed in, or the cast throws ClassCastException. Most modes hand off to the owner's
 * own members or to YLRedirectConfig. The final branch drives a tab bar from the clicked button's
 * tag.
 */
package app.listeners

import android.content.Context
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref
import li.yapp.sdk.R
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.features.coupon.domain.YLCouponDetailCell
import li.yapp.sdk.features.coupon.presentation.view.YLCouponDetailFragment
import li.yapp.sdk.features.ebook.data.api.YLBookDetailJSON
import li.yapp.sdk.features.ebook.presentation.view.YLBookDetailFragment
import li.yapp.sdk.features.ebook.presentation.view.YLBookReaderActivity
import li.yapp.sdk.features.favorite.data.api.YLFavoriteJSON
import li.yapp.sdk.features.favorite.presentation.YLFavoriteFragment
import li.yapp.sdk.features.form2.domain.entity.components.InputComponentInfo
import li.yapp.sdk.features.form2.presentation.view.item.list.ListItem
import li.yapp.sdk.features.introduction.presentation.view.YLWelcomeActivity
import li.yapp.sdk.features.photo.domain.entity.YLPhotoCell
import li.yapp.sdk.features.photo.presentation.view.adapter.CellPhotoAdapter
import li.yapp.sdk.features.shop.domain.entity.YLShopDetailData
import li.yapp.sdk.features.shop.presentation.view.YLShopFragment
import li.yapp.sdk.features.shop.presentation.view.customview.YLShopDetailCard
import li.yapp.sdk.features_y4c.auth.presentation.view.YLAuthActivity
import li.yapp.sdk.fragment.webview.YLCustomDetailFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.util.YLStringUtil
import li.yapp.sdk.view.YLTabBar
import li.yapp.sdk.view.activity.YLFragmentBaseActivity
import li.yapp.sdk.view.activity.YLMainActivity

// The mode selects which click action runs and how owner and payload are interpreted
class ActionClickListener  (private val owner : Any?, private val payload: Any?, private val mode : Int) : View.OnClickListener {

    /**
     * The clicked view is read only by the fallback branch; every other mode works from owner and
     * payload alone.
     */
    override fun onClick(view: View?) {
        when (mode) {
            // Runs the owner lambda with the payload layout's context as its receiver.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (owner as Context.() -> Unit).invoke((payload as ViewGroup).context)
            }
            // Same as mode 0, but the context comes from a TextView.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (owner as Context.() -> Unit).invoke((payload as TextView).context)
            }
            2 -> {
                with(owner as YLCouponDetailFragment) {
                    (payload as YLCouponDetailCell.WebLink).run {
                        // Passes the hosting activity and the web link to the fragment's view
                        // model; requireActivity throws if the fragment is detached.
                        viewModel.onWebLinkClick(requireActivity(), this)
                    }
                }
            }
            3 -> {
                with(owner as YLBookDetailFragment) {
                    (payload as YLBookDetailJSON.Entry?).let {
                        YLRedirectConfig
                            .from(this)
                            .entry(it)
                            .activityClass(YLBookReaderActivity::class.java)
                            .redirect()
                    }
                }
            }
            4 -> {
                with(owner as YLFavoriteJSON.Toolbar) {
                    // Only the first link that can load a URL is followed; return@with ends the
                    // whole loop, so later links are ignored even if loadable.
                    this.link.forEach { link: YLLink ->
                        if (link.canLoadUrl()) {
                            YLRedirectConfig.from(payload as YLFavoriteFragment)
                                .fakeEntry(link)
                                .redirect()
                            return@with
                        }
                    }
                }
            }
            5 -> {
                with(owner as ListItem) {
                    // Moves input to the component given as the payload.
                    inputHandler.moveToInput(payload as InputComponentInfo)
                }
            }
            6 ->  {
                with(owner as YLWelcomeActivity) {
                    // The app is restarted before the snackbar is dismissed; if the ref holds
                    // null, nothing is dismissed.
                    YLRouter.restartApp(this)
                    @Suppress("UNCHECKED_CAST")
                    (payload as Ref.ObjectRef<Snackbar?>).element?.dismiss()
                }
            }
            7 -> {
                with(owner as CellPhotoAdapter.ViewHolder) {
                    // Hands the clicked photo cell to the view holder's onClick callback.
                    onClick.invoke((payload as YLPhotoCell))
                }
            }
            8 -> {
                with(owner as YLShopFragment) {
                    (payload as YLShopDetailData).apply {
                        // Sends the inverse of the current flag, so a favourite shop becomes
                        // unfavourited and vice versa. The analytics category and label are null
                        // when there is no analytics event.
                        setFavorite(id, !isFavorite, analyticsEvent?.category, analyticsEvent?.label)
                    }
                }
            }
            9 -> {
                with(owner as YLShopDetailCard.MyAdapter) {
                    // Reports the pager view holder's position to the adapter's callback.
                    callBack.onImageTap((payload as YLShopDetailCard.MyAdapter.PagerViewHolder).position)
                }
            }
            10 ->  {
                with(owner as YLAuthActivity) {
                    // Same sequence as mode 6, run from the auth activity.
                    YLRouter.restartApp(this)
                    @Suppress("UNCHECKED_CAST")
                    (payload as Ref.ObjectRef<Snackbar?>).element?.dismiss()
                }
            }
            11 -> {
                with(owner as YLCustomDetailFragment.BaseWebViewClient) {
                    val context = fragment.requireContext()
                    // Copies the error's string form to the clipboard, then confirms with a short
                    // toast.
                    YLStringUtil.copyToClipboard(context, (payload as SslError).toString())
                    Toast.makeText(context, R.string.copy_message, Toast.LENGTH_SHORT).show()
                }
            }
            12 -> {
                (owner as YLMainActivity).let {
                    // Opens the tab entry in YLFragmentBaseActivity with a NO_NAVIGATION_BAR value
                    // of "1" in the bundle.
                    YLRedirectConfig.from(it)
                        .entry(payload as YLTabbarJSON.Entry)
                        .putBundle("NO_NAVIGATION_BAR", "1")
                        .activityClass(YLFragmentBaseActivity::class.java)
                        .redirect()
                }
            }
            else -> {
                // Any mode not listed falls here. The owner is a boolean flag and the payload is
                // the tab bar.
                with(owner as Ref.BooleanRef) {
                    val tabBar = payload as YLTabBar
                    // The button's tag must parse as an Int, or toInt throws
                    // NumberFormatException.
                    val position = (view as ImageButton).tag.toString().toInt()
                    // The second argument is true only when the flag is set and the tag names the
                    // last tab. With 5 tabs, tag "4" and the flag true give true; tag "2" gives
                    // false.
                    tabBar.selectTab(position, element && tabBar.tabItems.size - 1 == position)
                }
            }
        }
    }
}
