/*
 * Shows one news article as a favorite checkbox above a list of its cells, both built in code. The
 * view model is made with a use case over the app's request cache. It loads the article, posts it
 * through data, and calls back into this fragment for the title and analytics, reload errors and
 * redirects. Loading starts only when no article is held yet, so a recreated view shows the one
 * already loaded.
 */
package li.yapp.sdk.features.news.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.EntryPoints
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features.news.domain.usecase.YLPrDetailUseCase
import li.yapp.sdk.features.news.presentation.viewmodel.YLPrDetailViewModel
import li.yapp.sdk.features.telretor.view.YLBioViewHolder
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink

/** A news article ("pr"): a favorite switch above the article's cells. */
class YLPrDetailFragment : YLBaseFragment(), YLPrDetailViewModel.Callback {
    lateinit var viewModel: YLPrDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = requireActivity().application
        // The request cache is taken from the Hilt entry point on the application.
        val cache = EntryPoints.get(application, YLAppModule.AppEntryPoint::class.java).requestCacheObservable().get()
        viewModel = ViewModelProvider(this, YLPrDetailViewModel.Factory(application, YLPrDetailUseCase(application, cache)))
            .get(YLPrDetailViewModel::class.java)
        // The view model can outlive this fragment, so the link and the callback are set again on
        // every creation.
        viewModel.link = tabbarLink
        viewModel.callback = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // The ids let onViewCreated find both views again.
        val favorite = CheckBox(context).apply { id = R.id.pr_favorite; setText(R.string.pr_favorite) }
        val cells = RecyclerView(context).apply { id = R.id.pr_cells; layoutManager = LinearLayoutManager(context) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(favorite)
            addView(cells)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val favorite = view.findViewById<CheckBox>(R.id.pr_favorite)
        val cells = view.findViewById<RecyclerView>(R.id.pr_cells)
        viewModel.data.observe(viewLifecycleOwner) { data ->
            favorite.setOnCheckedChangeListener(null)
            favorite.isChecked = data.isFavorite
            favorite.setOnCheckedChangeListener { _, checked -> viewModel.setFavorite(checked) }
            // Each emission replaces the adapter with one over the new cells.
            cells.adapter = YLBioViewHolder.Adapter(data.cells)
        }
        // Loads only when nothing is held, so a recreated view reuses the loaded article.
        if (viewModel.data.value == null) viewModel.reloadData()
    }

    override fun reloadData() = viewModel.reloadData()

    /**
     * The title goes to the navigation bar and the activity, and the screen is tracked with the
     * article's id. With no activity, only the navigation title is set.
     */
    override fun sendScreen(title: String, id: String) {
        navigationTitle = title
        activity?.title = title
        activity?.let { YLAnalytics.sendScreenTrackingForPrDetail(it, title, id) }
    }

    override fun showReloadDataError() = showReloadDataErrorSnackbar()

    /**
     * A redirect opens the link as if it were an entry, through YLRedirectConfig.
     */
    override fun redirect(link: YLLink) = YLRedirectConfig.from(this).fakeEntry(link).redirect()
}
