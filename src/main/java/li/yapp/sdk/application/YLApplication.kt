package li.yapp.sdk.application

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.billing.handlers.LogErrorConsumer
import io.reactivex.plugins.RxJavaPlugins
import dagger.hilt.android.HiltAndroidApp
import li.yapp.sdk.R
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.view.activity.YLMainActivity

@HiltAndroidApp(Application::class)
open class YLApplication : Hilt_YLApplication() {

    // The tabbar document the splash loaded; the main screen builds its tabs from it.
    var tabbarJson: YLTabbarJSON? = null

    val handler = Handler(Looper.getMainLooper())

    val isDebuggable: Boolean
        get() = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    override fun onCreate() {
        super.onCreate()
        RxJavaPlugins.setErrorHandler(LogErrorConsumer.undeliverableErrorLogger)
    }

    fun isPreview(): Boolean = resources.getBoolean(R.bool.preview)

    // Design settings come with the tabbar, as "!/appearance?KEY" categories of its feed.
    fun getConfig(key: String): String? = tabbarJson?.feed?.category?.getCategoryAppearance(this, key)

    interface OnRetrieveTabbarJSONListener {
        fun onRetrieve(json: YLTabbarJSON)
    }

    interface MainActivityRunnable {
        fun run(activity: YLMainActivity)
    }

    companion object {
        @JvmStatic
        fun getDensity(context: Context): Float = context.resources.displayMetrics.density

        @JvmStatic
        fun getDisplayWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0

        // An icon given without a scheme is one of the app's bundled assets.
        @JvmStatic
        fun getIconPath(path: String): String =
            if (Uri.parse(path).scheme != null) path else "file:///android_asset/$path"
    }
}
