/*
 * Builds the tab row from a list of entries and reports selection to onTabSelected. setTabItems
 * must run before selectTab, since YLMainActivity's handler reads tabItems by position. Each call
 * drops the old tabs and rebuilds them as one equal-width column per entry, with the icon above
 * the title.
 */
package li.yapp.sdk.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.listeners.ActionClickListener
import kotlin.jvm.internal.Ref
import li.yapp.sdk.R
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.support.YLGlideSupport

/**
 * The tabs: one icon button (tagged with its position) and title per item. With hasMore, the last
 * item is the "more" tab.
 */
class YLTabBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var tabItems: List<YLTabbarJSON.Entry> = emptyList()
        /**
         * Only setTabItems replaces the list, which keeps it in step with the views built from it.
         */
        private set

    // Told the selected position, and whether it is the "more" tab.
    var onTabSelected: ((Int, Boolean) -> Unit)? = null

    fun setTabItems(items: List<YLTabbarJSON.Entry>, hasMore: Ref.BooleanRef) {
        tabItems = items
        removeAllViews()
        items.forEachIndexed { position, item ->
            val button = ImageButton(context).apply {
                tag = position
                setImageResource(R.drawable.yl_tab_icon)
                // The default icon stays when the entry has no content or an empty source;
                // otherwise the loaded icon replaces it.
                val src = item.content?._src
                if (!src.isNullOrEmpty()) {
                    // The context must be an Activity here, or the cast throws.
                    YLGlideSupport.with(context as Activity).fitCenter(YLApplication.getIconPath(src), this)
                }
                setOnClickListener(ActionClickListener(hasMore, this@YLTabBar, -1))
            }
            val title = TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
            }
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                addView(button)
                addView(title)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun selectTab(position: Int, isMore: Boolean) {
        if (!isMore) {
            // The "more" tab leaves the highlight as it was; any other position highlights only
            // the child at that position.
            for (i in 0 until childCount) getChildAt(i).isSelected = i == position
        }
        onTabSelected?.invoke(position, isMore)
    }
}
