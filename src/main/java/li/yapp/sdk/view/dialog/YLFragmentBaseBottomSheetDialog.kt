/*
 * Opens, in its own child fragment manager, the screen Router resolves for the url argument as
 * JSON type. It hands that screen a "link" argument in the same form YLFragmentBaseActivity reads.
 */
package li.yapp.sdk.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import li.yapp.sdk.R
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.util.YLGsonUtil

// The screen of a url in a bottom sheet (as YLFragmentBaseActivity shows one in an activity).
class YLFragmentBaseBottomSheetDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_root, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A restored dialog already has its child screen back from the fragment manager.
        if (savedInstanceState != null) return
        // Without a url the sheet stays open and empty; a url Router cannot resolve dismisses it.
        val url = requireArguments().getString(URL) ?: return
        val fragment = Router().resolveFragment(requireActivity(), url, Router.JSON) ?: return dismiss()
        fragment.arguments = bundleOf("link" to YLGsonUtil.gson().toJson(YLLink(url, Router.JSON)))
        childFragmentManager.beginTransaction().add(R.id.content_fragment, fragment).commit()
    }

    companion object {
        private const val URL = "url"

        fun newInstance(url: String?) = YLFragmentBaseBottomSheetDialog().apply { arguments = bundleOf(URL to url) }
    }
}
