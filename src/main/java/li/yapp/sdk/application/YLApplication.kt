package li.yapp.sdk.application

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo

open class YLApplication : Application() {

    val isDebuggable: Boolean
        get() = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    companion object {
        @JvmStatic
        fun getDensity(context: Context): Float = context.resources.displayMetrics.density

        @JvmStatic
        fun getDisplayWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0
    }
}
