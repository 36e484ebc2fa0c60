package li.yapp.sdk.features.coupon.data.api

import java.text.SimpleDateFormat
import java.util.Locale

/** A coupon use kept on the device, as it is handed over to the server. */
class YLCouponMigrateRequest(val couponId: String, val updated: String, val lastUsed: String) {
    companion object {
        private const val FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX"

        @JvmStatic
        fun convertParamDate(date: Long): String = SimpleDateFormat(FORMAT, Locale.US).format(date)

        @JvmStatic
        fun parseParamDate(date: String): Long = SimpleDateFormat(FORMAT, Locale.US).parse(date)!!.time
    }
}
