package li.yapp.sdk.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import li.yapp.sdk.application.YLApplication

/**
 * Gives screens the colours of the app's design (the tabbar's appearance settings); a colour that
 * is not set leaves the view as it is.
 */
object YLCustomView {

    @JvmStatic
    fun customFragmentView(fragment: Fragment, view: View) {
        color(fragment.activity, "background-color")?.let { view.setBackgroundColor(it) }
    }

    @JvmStatic
    fun customListViewCell(activity: Activity, view: View) {
        color(activity, "cell-background-color")?.let { view.setBackgroundColor(it) }
    }

    @JvmStatic
    fun customListViewCellText(activity: Activity, textView: TextView) {
        color(activity, "cell-text-color")?.let { textView.setTextColor(it) }
    }

    @JvmStatic
    fun customListViewCellDetailText(activity: Activity, textView: TextView) {
        color(activity, "cell-detail-text-color")?.let { textView.setTextColor(it) }
    }

    private fun color(activity: Activity?, key: String): Int? =
        (activity?.application as? YLApplication)?.getConfig(key)?.let { Color.parseColor(it) }
}
