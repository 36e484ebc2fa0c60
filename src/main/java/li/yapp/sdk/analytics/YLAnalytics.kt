/*
 * Writes every screen view and analytics event to the log at info level under the tag YLAnalytics,
 * and sends nothing over the network. Each public function is @JvmStatic, so Java callers can use
 * it as a static method. Each one passes a fixed name and its own values to send. Screen functions
 * pass a title and an id. Event functions pass an event's screenName or the labels they are given.
 */
package li.yapp.sdk.analytics

import android.app.Activity
import android.app.Application
import android.util.Log
import li.yapp.sdk.model.gson.YLAnalyticsEvent

/**
 * Stands in for the analytics service (screen views and events): each one is written to the log.
 */
object YLAnalytics {
    private const val TAG = "YLAnalytics"

    /**
     * The name is followed by the values, joined with ", " and prefixed with one space. For
     * example, send("screen coupon", "Sale", "42") logs "screen coupon Sale, 42". A null value
     * prints as "null".
     */
    private fun send(name: String, vararg values: Any?) {
        Log.i(TAG, name + values.joinToString(", ", " "))
    }

    @JvmStatic
    fun sendScreenTrackingForPhotoMaster(activity: Activity, title: String, id: String) = send("screen photo master", title, id)

    @JvmStatic
    fun sendScreenTrackingForPhotoAlbum(activity: Activity, title: String, id: String) = send("screen photo album", title, id)

    /**
     * The id may be null; it is then logged as "null" after the title.
     */
    @JvmStatic
    fun sendScreenTrackingForBookDetail(activity: Activity, title: String, id: String?) = send("screen book detail", title, id)

    @JvmStatic
    fun sendScreenTrackingForBook(activity: Activity, title: String, id: String?) = send("screen book", title, id)

    /**
     * Only the title is logged; the book reader has no id.
     */
    @JvmStatic
    fun sendScreenTrackingForBookReader(activity: Activity, title: String) = send("screen book reader", title)

    @JvmStatic
    fun sendScreenTrackingForStampCard(activity: Activity, title: String, id: String) = send("screen stamp card", title, id)

    @JvmStatic
    fun sendScreenTrackingForLegalMaster(activity: Activity, title: String, id: String?) = send("screen legal", title, id)

    @JvmStatic
    fun sendEventStampCardComplete(activity: Activity, event: YLAnalyticsEvent) = send("event stamp card complete", event.screenName)

    @JvmStatic
    fun sendEventStampCardPrizeDisplay(activity: Activity, event: YLAnalyticsEvent) = send("event stamp card prize", event.screenName)

    /**
     * When event is null, the safe call yields null, and the line ends with "null".
     */
    @JvmStatic
    fun sendEventForGPSCheckin(activity: Activity, event: YLAnalyticsEvent?) = send("event gps check-in", event?.screenName)

    @JvmStatic
    fun sendEventForCouponDetailWebLinkTapped(application: Application, couponId: String, title: String, label: String) =
        send("event coupon web link", couponId, title, label)

    @JvmStatic
    fun sendEventForBookDetailPurchase(activity: Activity, navigationTitle: String?, label: String, buttonTitle: String) =
        send("event book purchase", navigationTitle, label, buttonTitle)

    @JvmStatic
    fun sendEventForBookDetailRead(activity: Activity, navigationTitle: String?, label: String, buttonTitle: String) =
        send("event book read", navigationTitle, label, buttonTitle)

    @JvmStatic
    fun sendScreenTrackingForBio(activity: Activity, title: String, id: String) = send("screen bio", title, id)

    @JvmStatic
    fun sendScreenTrackingForPrDetail(activity: Activity, title: String, id: String) = send("screen pr detail", title, id)

    /**
     * The action becomes part of the event name. For example, action "tap" with category "top" and
     * label "x" logs "event shop tap top, x".
     */
    @JvmStatic
    fun sendEventForShop(activity: Activity, action: String, category: String?, label: String?) = send("event shop " + action, category, label)

    @JvmStatic
    fun sendScreenTrackingForCoupon(activity: Activity, title: String, id: String) = send("screen coupon", title, id)

    @JvmStatic
    fun sendScreenTrackingForCouponDetail(activity: Activity, title: String, id: String) = send("screen coupon detail", title, id)

    /**
     * The label may be null; it is logged as "null".
     */
    @JvmStatic
    fun sendEventForCouponUse(activity: Activity, couponId: String, title: String, label: String?) = send("event coupon use", couponId, title, label)

    @JvmStatic
    fun sendEventForCouponFavorite(activity: Activity, couponId: String, title: String) = send("event coupon favorite", couponId, title)
}
