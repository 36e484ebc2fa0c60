/*
 * Shows a book series as a three-column grid of covers. onViewCreated sets the view model's
 * callback and title, observes seriesData and reloads; each result hides the progress dialog and
 * swaps the adapter's cells. The view model answers through Callback. moveBookDetail either
 * replaces the parent's content with a YLBookDetailFragment or redirects, and errors hide the
 * progress and show the reload snackbar.
 */
package li.yapp.sdk.features.ebook.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import ebook.ui.BookSeriesItemClickListener
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.features.ebook.domain.entity.YLBookSeriesCell
import li.yapp.sdk.features.ebook.presentation.viewmodel.YLBookViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLCommonEntry
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.support.YLGlideSupport
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.YLCustomView

/**
 * A book series: a grid of covers; a tap opens that book's detail.
 */
class YLBookFragment : YLBaseFragment(), YLBookViewModel.Callback {

    /**
     * Scoped to this fragment, so it survives configuration changes.
     */
    private val viewModel by viewModels<YLBookViewModel>()
    var seriesAdapter: SeriesAdapter? = null

    fun getBookViewModel(): YLBookViewModel? = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        GridView(requireContext()).apply {
            numColumns = 3
            // The adapter is kept so the seriesData observer can swap its cells.
            seriesAdapter = SeriesAdapter().also { adapter = it }
            onItemClickListener = BookSeriesItemClickListener(this@YLBookFragment)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        YLCustomView.customFragmentView(this, view)
        // The callback and title are set before reloadData, so the first response can use them.
        viewModel.callback = this
        viewModel.title = arguments?.getString("NAVIGATION_TITLE")
        viewModel.seriesData.observe(viewLifecycleOwner) {
            hideProgressDialog()
            // notifyDataSetChanged makes the grid redraw from the new cells.
            seriesAdapter?.cells = it.cells
            seriesAdapter?.notifyDataSetChanged()
        }
        reloadData()
    }

    override fun reloadData() {
        showProgressDialog()
        // tabbarLink._href must be set; a null throws here.
        viewModel.reloadData(tabbarLink._href!!)
    }

    override fun moveBookDetail(link: YLLink?, title: String, replace: Boolean) {
        hideProgressDialog()
        // With replace, a YLBookDetailFragment takes the parent's content_fragment, carrying a
        // copy of this fragment's arguments plus the link as JSON and the title; without a parent
        // fragment nothing happens.
        if (replace) {
            val fragment = YLBookDetailFragment().also {
                it.arguments = Bundle(arguments).apply {
                    putString("link", YLGsonUtil.gson().toJson(link))
                    putString("NAVIGATION_TITLE", title)
                }
            }
            parentFragment?.childFragmentManager?.beginTransaction()?.replace(R.id.content_fragment, fragment)?.commit()
        } else {
            // Otherwise a fake entry made from the link, carrying the title, is redirected.
            YLRedirectConfig.from(this).entry(YLCommonEntry.makeFakeEntry(link).also { it.title = title }).redirect()
        }
    }

    override fun sendScreenTracking(title: String, feedId: String?) {
        activity?.let { YLAnalytics.sendScreenTrackingForBook(it, title, feedId) }
    }

    override fun showReloadDataError() {
        hideProgressDialog()
        showReloadDataErrorSnackbar()
    }

    inner class SeriesAdapter : BaseAdapter() {
        var cells: List<YLBookSeriesCell> = emptyList()

        override fun getCount() = cells.size
        /**
         * A position out of range gives null instead of throwing.
         */
        override fun getItem(position: Int): Any? = cells.getOrNull(position)
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled view when one is given.
            val view = convertView ?: layoutInflater.inflate(R.layout.cell_book_series, parent, false)
            val cell = cells[position]
            view.findViewById<TextView>(R.id.book_title).text = cell.title
            YLGlideSupport.with(this@YLBookFragment).fitCenter(cell.contentImageUrl, view.findViewById<ImageView>(R.id.book_cover))
            return view
        }
    }
}
