package li.yapp.sdk.view.binding

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

// The last keyboard request posted (ui.EditTextFocusListener)
var request: KeyboardRequest? = null

/** Shows the soft keyboard for editText, or hides it. */
class KeyboardRequest(private val show: Boolean, private val editText: EditText) : Runnable {
    override fun run() {
        val manager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        else manager.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
