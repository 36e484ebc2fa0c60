/*
 * Reports whether the device's active network is connected, and answers false when there is no
 * active network at all.
 */
package li.yapp.sdk.util

import android.content.Context
import android.net.ConnectivityManager

object YLNetworkUtil {
    @JvmStatic
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
