/*
 * Puts the title, message and href in the fragment arguments, so they survive the dialog being
 * recreated, and builds an AlertDialog from them in onCreateDialog. The listener lives only in a
 * field, not in the arguments, so it has to be set again on each instance; OK then calls it with
 * the href.
 */
package li.yapp.sdk.features.checkin.presentation.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import li.yapp.sdk.R

/** Tells that the check-in is done; OK hands the shop's href to the listener. */
class YLCheckinDialog : DialogFragment() {

    interface OnCheckinCompletionListener {
        fun onCheckinCompleted(action: String)
    }

    /**
     * Null until set; with none set, OK only closes the dialog.
     */
    private var listener: OnCheckinCompletionListener? = null

    fun setCheckinCompletionListener(listener: OnCheckinCompletionListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A null href reaches the listener as "".
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(R.string.checkin_dialog_ok) { _, _ -> listener?.onCheckinCompleted(args.getString(HREF) ?: "") }
            .create()
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val HREF = "href"

        /**
         * Title and href may be null; message is required.
         */
        fun newInstance(title: String?, message: String, href: String?) = YLCheckinDialog().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(MESSAGE, message)
                putString(HREF, href)
            }
        }
    }
}
