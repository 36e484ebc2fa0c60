/*
 * Starts one GPS check-in with the tab link's href as soon as its view is created, and shows a
 * sending message meanwhile.
 */
package li.yapp.sdk.features.checkin.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import li.yapp.sdk.R
import li.yapp.sdk.features.checkin.presentation.YLGPSCheckin
import li.yapp.sdk.fragment.YLBaseFragment

/** The screen of a check-in link: it checks in at once with the link's href. */
class YLGPSCheckinFragment : YLBaseFragment() {

    /**
     * A plain text view with the sending message; the check-in's own dialogs carry the outcome.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { setText(R.string.checkin_dialog_sending) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on first creation: after recreation savedInstanceState is non-null, so the check-in
        // is not sent twice.
        if (savedInstanceState == null) YLGPSCheckin(requireActivity(), tabbarLink._href).checkin()
    }
}
