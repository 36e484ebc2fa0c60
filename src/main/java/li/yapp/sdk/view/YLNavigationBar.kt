/*
 * A horizontal bar whose title view takes all the width the overflow button leaves. The button
 * stays hidden until optionMenuItems is non-empty. A tap builds a fresh popup from the items as
 * they are at that moment, with one text row per item, each wired to DelegatingClickListener with
 * the item's position and the popup.
 */
package li.yapp.sdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.ui.listeners.DelegatingClickListener

/**
 * The bar above a screen: its title, and an overflow button that lists optionMenuItems.
 */
class YLNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    class OptionMenuItem(val title: String, val listener: View.OnClickListener?)

    private val titleView = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val overflowButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_more)
        visibility = View.GONE
    }

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    var optionMenuItems: List<OptionMenuItem> = emptyList()
        set(value) {
            field = value
            // Setting an empty list hides the button again, so an empty menu leaves no button to
            // tap.
            overflowButton.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
        }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(overflowButton)
        overflowButton.setOnClickListener { showOptionMenu() }
    }

    fun showOptionMenu(): PopupWindow {
        val list = LinearLayout(context).apply { orientation = VERTICAL }
        // The last argument makes the popup focusable, so it takes touches and key events while
        // shown; it is returned so a caller can dismiss it.
        val popup = PopupWindow(list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true)
        optionMenuItems.forEachIndexed { position, item ->
            list.addView(TextView(context).apply {
                text = item.title
                setOnClickListener(DelegatingClickListener(this@YLNavigationBar, position, popup))
            })
        }
        popup.showAsDropDown(overflowButton)
        return popup
    }
}
