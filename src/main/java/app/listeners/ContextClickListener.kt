/*
 * Click listener that runs a Context-receiver lambda against the given layout's context.
 */
package app.listeners

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class ContextClickListener (private val action: Context.() -> Unit, private val layout: FrameLayout) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The clicked view is ignored; only the layout's context is used.
        layout.context.action()
    }

}
