package li.yapp.sdk.model

import android.app.Activity
import android.view.WindowManager

// The brightness of an activity's window: a percentage, or BRIGHTNESS_RESET for the user's own.
object YLBrightness {
    const val BRIGHTNESS_RESET = -1
    const val BRIGHTNESS_HIGH = 100

    @JvmStatic
    fun switchBrightness(activity: Activity, brightness: Int) {
        val window = activity.window ?: return
        window.attributes = window.attributes.apply {
            screenBrightness = if (brightness < 0) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE else brightness / 100f
        }
    }
}
