/*
 * Keeps the message and button text in arguments, so they survive recreation. The click listener
 * is a plain field, read once when the dialog is built.
 */
package li.yapp.sdk.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

// A message with one button; the button runs the positive click listener.
class YLMessageDialog : DialogFragment() {

    private var positiveClickListener: DialogInterface.OnClickListener? = null

    /**
     * Must be called before the dialog is created, because a later call does not reach the button
     * already built; with no listener, the button only dismisses.
     */
    fun setPositiveClickListener(listener: DialogInterface.OnClickListener) {
        positiveClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(MESSAGE))
            .setPositiveButton(requireArguments().getString(POSITIVE), positiveClickListener)
            .create()

    companion object {
        private const val MESSAGE = "message"
        private const val POSITIVE = "positive"

        fun newInstance(message: String, positive: String) = YLMessageDialog().apply {
            arguments = bundleOf(MESSAGE to message, POSITIVE to positive)
        }
    }
}
