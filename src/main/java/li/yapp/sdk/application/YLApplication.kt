package li.yapp.sdk.application

import android.app.Application
import android.content.Context

open class YLApplication : Application() {

    companion object {
        @JvmStatic
        fun getDensity(context: Context): Float = context.resources.displayMetrics.density

        @JvmStatic
        fun getDisplayWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0
    }
}
