/*
 * Keeps the title and the shops as JSON text in the fragment arguments and parses them back into
 * Entry objects each time the dialog is built. A tapped row's index picks the matching entry,
 * which goes to the listener; like the listener of YLCheckinDialog, it sits in a field and has to
 * be set again after recreation.
 */
package li.yapp.sdk.features.checkin.presentation.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import li.yapp.sdk.model.gson.fragmented.YLGPSCheckinJSON
import li.yapp.sdk.util.YLGsonUtil

/** Lists the shops of a check-in answer (entryJson, a JSON array of entries); a tap picks one. */
class YLShopListDialog : DialogFragment() {

    interface OnShopEntrySelectedListener {
        fun onShopEntrySelected(shopEntry: YLGPSCheckinJSON.Entry)
    }

    /**
     * Null until set; with none set, a tap only closes the dialog.
     */
    private var listener: OnShopEntrySelectedListener? = null

    fun setShopEntrySelectedListener(listener: OnShopEntrySelectedListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The argument is parsed with the app's Gson into an array, whose order matches the rows.
        val entries = YLGsonUtil.gson().fromJson(args.getString(ENTRY_JSON), Array<YLGPSCheckinJSON.Entry>::class.java)
        // A null title shows as an empty row; with two entries, tapping the second row passes
        // entries[1].
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setItems(entries.map { it.title ?: "" }.toTypedArray()) { _, which -> listener?.onShopEntrySelected(entries[which]) }
            .create()
    }

    companion object {
        private const val TITLE = "title"
        private const val ENTRY_JSON = "entryJson"

        /**
         * entryJson must be a JSON array of Entry objects.
         */
        fun newInstance(title: String, entryJson: String) = YLShopListDialog().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(ENTRY_JSON, entryJson)
            }
        }
    }
}
