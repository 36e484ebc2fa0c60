/*
 * Shows a feed of free-layout cells in an alert dialog. newInstance stores the feed as JSON in the
 * arguments, and onCreateDialog parses it back, builds the cells and lists them with
 * YLBioViewHolder.Adapter. The dialog passes itself as the cells' callback, so a tapped link
 * reaches redirect here.
 */
package li.yapp.sdk.features.telretor.view.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.yapp.sdk.features.telretor.data.YLBioCarouselCell
import li.yapp.sdk.features.telretor.data.YLBioDividedCell
import li.yapp.sdk.features.telretor.data.YLBioEntityParser
import li.yapp.sdk.features.telretor.data.YLBioNormalCell
import li.yapp.sdk.features.telretor.view.YLBioViewHolder
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.model.gson.fragmented.YLBioJSON
import li.yapp.sdk.util.YLGsonUtil

/** A free layout shown in a dialog under its title; a cell's link closes it and opens the link. */
class YLTelreTorDialog : DialogFragment(), YLBioNormalCell.YLBioNormalViewModelCallback,
    YLBioDividedCell.YLBioDividedViewModelCallback, YLBioCarouselCell.YLBioCarouselViewModelCallback {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // The feed is read from the arguments, not from a field, so it is still there when the
        // fragment is re-created.
        val feed = YLGsonUtil.gson().fromJson(requireArguments().getString(ARG_FEED), YLBioJSON.Feed::class.java)
        // this is given as the cells' callback, which is how redirect below gets called.
        val cells = YLBioEntityParser.makeCommonList(context, feed.entry, YLBioEntityParser.ParseOptions(context, null), this)
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = YLBioViewHolder.Adapter(cells)
        }
        return AlertDialog.Builder(context).setTitle(feed.title).setView(list).create()
    }

    override fun redirect(link: YLLink) {
        val activity = requireActivity()
        // The activity is fetched before dismiss and is then used for the redirect.
        dismiss()
        YLRedirectConfig.from(activity).fakeEntry(link).redirect()
    }

    companion object {
        private const val ARG_FEED = "feed"

        @JvmStatic
        fun newInstance(feed: YLBioJSON.Feed) = YLTelreTorDialog().apply {
            // The feed is serialized with the same Gson that onCreateDialog parses with, so both
            // ends use one format.
            arguments = Bundle().apply { putString(ARG_FEED, YLGsonUtil.gson().toJson(feed)) }
        }
    }
}
