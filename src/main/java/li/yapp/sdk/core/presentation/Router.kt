/*
 * Maps a link's path to a new fragment instance, and hands other links to YLRedirectConfig as fake
 * entries. YLRouter.redirectToUrl calls resolveFragment with a null type to learn whether a web
 * url has a screen in the app. If it gets null, the url is left to the caller as a web page.
 * Routes are matched by whole path segments, never by parts of a segment or by the host.
 */
package li.yapp.sdk.core.presentation

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.Fragment
import javax.inject.Inject
import li.yapp.sdk.features.news.presentation.view.YLPrDetailFragment
import li.yapp.sdk.features.telretor.view.YLBioFragment
import li.yapp.sdk.features.ebook.presentation.view.YLBookDetailFragment
import li.yapp.sdk.features.ebook.presentation.view.YLBookFragment
import li.yapp.sdk.features.photo.presentation.view.YLPhotoDetailFragment
import li.yapp.sdk.features.photo.presentation.view.YLPhotoFragment
import li.yapp.sdk.features.scrollmenu.presentation.view.YLScrollMenuFragment
import li.yapp.sdk.features.video.presentation.view.YLVideoFragment
import li.yapp.sdk.features.checkin.presentation.view.YLGPSCheckinFragment
import li.yapp.sdk.features.favorite.presentation.YLFavoriteFragment
import li.yapp.sdk.features.legal.presentation.YLLegalFragment
import li.yapp.sdk.fragment.YLStampcardFragment
import li.yapp.sdk.features.coupon.presentation.view.YLCouponDetailFragment
import li.yapp.sdk.features.coupon.presentation.view.YLCouponFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink

/**
 * Finds the screen for a link: a JSON link whose path has one of the route names below opens that
 * fragment. Each screen adds its route here.
 */
class Router @Inject constructor() {

    /**
     * mapOf keeps insertion order, and resolveFragment takes the first key found among the
     * segments. For a path holding both "photo" and "photo_detail", "photo" wins. Adding a route
     * above another changes which screen opens for paths that hold both.
     */
    private val routes: Map<String, Class<out Fragment>> = mapOf(
        "bio" to YLBioFragment::class.java,
        "pr" to YLPrDetailFragment::class.java,
        "shop" to li.yapp.sdk.features.shop.presentation.view.YLShopFragment::class.java,
        "ecconnect" to li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectListFragment::class.java,
        "ecconnect_category" to li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectCategoryFragment::class.java,
        "ecconnect_search" to li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectSearchFragment::class.java,
        "photo" to YLPhotoFragment::class.java,
        "photo_detail" to YLPhotoDetailFragment::class.java,
        "video" to YLVideoFragment::class.java,
        "scrollmenu" to YLScrollMenuFragment::class.java,
        "book" to YLBookFragment::class.java,
        "book_detail" to YLBookDetailFragment::class.java,
        "stampcard" to YLStampcardFragment::class.java,
        "favorite" to YLFavoriteFragment::class.java,
        "legal" to YLLegalFragment::class.java,
        "purchase" to li.yapp.sdk.fragment.YLPurchaseFragment::class.java,
        "checkin" to YLGPSCheckinFragment::class.java,
        "coupon" to YLCouponFragment::class.java,
        "coupon_detail" to YLCouponDetailFragment::class.java,
        "customdetail" to li.yapp.sdk.fragment.webview.YLCustomDetailFragment::class.java,
        "pointcard" to li.yapp.sdk.features.point2.presentation.view.YLPointCardFragment::class.java,
        "photoframe" to li.yapp.sdk.features.photoframe.presentation.view.YLPhotoFrameFragment::class.java,
        "homevertical" to li.yapp.sdk.features.animationlayout.presentation.view.YLHomeVerticalFragment::class.java,
        "productdetail" to li.yapp.sdk.features.catalog.presentation.view.YLProductDetailVerticalFragment::class.java,
    )

    /**
     * A null type counts as JSON. Any other type that is not application/json gets null at once,
     * with no path check.
     */
    fun resolveFragment(activity: Activity, href: String, type: String?): Fragment? {
        if (type != null && type != JSON) return null
        // Example: the path "/api/coupon_detail/5" gives the segments [api, coupon_detail, 5], so
        // it resolves to YLCouponDetailFragment. "/api/coupons" matches nothing and gives null.
        val segments = Uri.parse(href).pathSegments
        // The fragment is built by reflection through its no-argument constructor, so every routed
        // class needs one. The new instance has no arguments set.
        return routes.entries.firstOrNull { it.key in segments }?.value?.getDeclaredConstructor()?.newInstance()
    }

    fun redirect(activity: Activity, href: String, type: String?) {
        // href and type are wrapped in a YLLink, and the redirect runs with the activity as its
        // context.
        YLRedirectConfig.from(activity).fakeEntry(YLLink(href, type)).redirect()
    }

    /**
     * The Uri is handed on in its string form.
     */
    fun redirect(activity: Activity, uri: Uri, type: String?) = redirect(activity, uri.toString(), type)

    companion object {
        const val JSON = "application/json"
    }
}
