package li.yapp.sdk.features.coupon.domain

import androidx.lifecycle.MutableLiveData
import java.util.Date

/**
 * What the coupon detail screen shows: the coupon, its image and title, code, links and the state
 * of its expiration, use and countdown views.
 */
class YLCouponDetailCell(
    val coupon: YLCoupon,
    val image: String,
    val imageVisibility: Int,
    val imageTitle: String,
    val imageTitleVisibility: Int,
    val title: String,
    val titleVisibility: Int,
    val favoriteVisibility: Int,
    val designConfig: DesignConfig,
    val couponCode: String? = null,
    val webLinks: List<WebLink> = emptyList(),
    val expiration: Expiration? = null,
    val isQrCoupon: Boolean = false,
    val useButtonEnabled: Boolean = true,
    val isCountdown: Boolean = false,
    var isCountdownStarted: Boolean = false,
    /** The countdown's length in seconds (-1: until the expiration) and the seconds left of it. */
    val countdownTime: Int = 0,
    var countdownRemainTime: Int = 0,
) {
    val imageUrl: String get() = image

    val expirationContainerVisibility = MutableLiveData<Int>()
    val expirationDate = MutableLiveData<String>()
    val usedDate = MutableLiveData<String>()
    val useButtonVisibility = MutableLiveData<Int>()
    val countdownRemain = MutableLiveData<String>()
    val countdownContainerVisibility = MutableLiveData<Int>()
    val closeVisibility = MutableLiveData<Int>()

    class DesignConfig(
        val titleBackgroundColor: Int,
        val titleColor: Int,
        val imageTitleColor: Int,
        val expirationLongDateColor: Int? = null,
        val expirationShortDateColor: Int? = null,
    ) {
        val expirationDateColor = MutableLiveData<Int?>()
    }

    class WebLink(val href: String, val type: String, val label: String)

    class Expiration(val to: Term?) {
        class Term(val date: Date?)
    }
}
