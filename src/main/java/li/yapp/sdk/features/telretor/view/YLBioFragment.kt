/*
 * Shows a free layout as a grid whose rows are SPAN spans wide, filled from YLBioViewModel's
 * cells. The view model comes from a factory over a use case fetched through YLBioModule's entry
 * point. It calls back into this fragment for titles, errors, loading and redirects. Loading
 * starts only when the view model has no cells yet.
 */
package li.yapp.sdk.features.telretor.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.EntryPoints
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.core.presentation.extension.makeSnackbar
import li.yapp.sdk.features.telretor.YLBioModule
import li.yapp.sdk.features.telretor.YLBioViewModel
import li.yapp.sdk.features.telretor.data.YLBioCell
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLBrightness
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink

/**
 * A free layout ("bio"): the cells of the layout at the screen's link, laid in rows where a cell
 * takes its width fraction of the row.
 */
class YLBioFragment : YLBaseFragment(), YLBioViewModel.CallBack {
    lateinit var viewModel: YLBioViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val useCase = EntryPoints.get(requireContext().applicationContext, YLBioModule.BioEntryPoint::class.java).bioUseCase()
        // The factory is used only the first time, and a surviving view model is returned as is.
        // tabbarLink and callBack are set on every onCreate, so the view model always reaches the
        // current fragment.
        viewModel = ViewModelProvider(this, YLBioViewModel.Factory(requireActivity().application, useCase)).get(YLBioViewModel::class.java)
        viewModel.tabbarLink = tabbarLink
        viewModel.callBack = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { id = R.id.bio_cells }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view as RecyclerView
        var cells: List<YLBioCell> = emptyList()
        recyclerView.layoutManager = GridLayoutManager(view.context, SPAN).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // A cell takes its width fraction of SPAN, at least one span and at most a full
                // row. For example, 0.5 gives 50, 0.333 gives 33 and 0 gives 1.
                override fun getSpanSize(position: Int) = (cells[position].widthFraction * SPAN).toInt().coerceIn(1, SPAN)
            }
        }
        viewModel.cells.observe(viewLifecycleOwner) {
            // cells is replaced before the adapter, so the span lookup always reads the list the
            // adapter shows.
            cells = it
            recyclerView.adapter = YLBioViewHolder.Adapter(it)
        }
        // The window takes the brightness that the layout asks for (0 asks for none)
        viewModel.brightness.observe(viewLifecycleOwner) { if (it > 0) YLBrightness.switchBrightness(requireActivity(), it) }
        // A view model that survived with cells, for example on return from the back stack, is
        // shown without reloading.
        if (viewModel.cells.value == null) viewModel.reloadData()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onPause() {
        viewModel.onPause()
        super.onPause()
    }

    override fun reloadData() = viewModel.reloadData()

    override fun sendScreen(title: String, id: String) {
        navigationTitle = title
        activity?.title = title
        activity?.let { YLAnalytics.sendScreenTrackingForBio(it, title, id) }
    }

    override fun showErrorSnackbar(messageBody: String) {
        // Skipped once the view is gone. The snackbar's reload action calls reloadData.
        val view = view ?: return
        requireActivity().makeSnackbar(view, messageBody).setAction(R.string.reload) { reloadData() }.show()
    }

    override fun showLoadingDialog() = showProgressDialog()

    override fun hideLoadingDialog() = hideProgressDialog()

    override fun showNetworkWarning() = Toast.makeText(context, R.string.bio_offline_warning, Toast.LENGTH_SHORT).show()

    override fun redirect(link: YLLink) = YLRedirectConfig.from(this).fakeEntry(link).redirect()

    override fun historyItemClick() {
        // Clears focus from whichever view in this screen holds it.
        view?.findFocus()?.clearFocus()
    }

    /**
     * Hides the keyboard using the given view's window token.
     */
    override fun hideSoftwareKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        // A row is this many spans wide; a cell takes its width fraction of them
        private const val SPAN = 100
    }
}
