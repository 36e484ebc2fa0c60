/*
 * Wraps an optional focus listener. On each focus change it posts a KeyboardRequest for the
 * EditText and then forwards the event to the wrapped listener.
 */
package ui

import android.view.View
import android.widget.EditText
import li.yapp.sdk.view.binding.KeyboardRequest
import li.yapp.sdk.view.binding.request

class EditTextFocusListener(
    val editText: EditText,
    val focusListener: View.OnFocusChangeListener?
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, isFocused: Boolean) {
        // The request is kept in request and posted to the view's queue, so it runs after this
        // callback rather than during it.
        editText.post(KeyboardRequest(isFocused, editText).also { request = it })
        focusListener?.onFocusChange(view, isFocused)
    }
}
