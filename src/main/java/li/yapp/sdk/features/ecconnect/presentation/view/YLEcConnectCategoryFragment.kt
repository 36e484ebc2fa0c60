/*
 * Lists the store's top categories from the catalogue at the tab's link, each followed by its
 * sub-categories when it is the opened one. Rows come from the view model's parentCells and
 * openedParent and are rebuilt whenever either changes. Each row runs a task bound to its
 * category. A picked category reaches the view model's listener, which is either the one a host
 * set or a fallback that redirects to the product list filtered by that category.
 */
package li.yapp.sdk.features.ecconnect.presentation.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.functions.Consumer
import tasks.TaskRunnable
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.features.ecconnect.data.api.YLEcConnectJSON
import li.yapp.sdk.features.ecconnect.domain.entity.components.QueryParamInfo
import li.yapp.sdk.features.ecconnect.presentation.viewmodel.YLEcConnectCategoryChildViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.rx.request.RequestObservable

/**
 * The store's categories. A category chosen goes to the search that asked for it, or else opens
 * the list of its products.
 */
class YLEcConnectCategoryFragment : YLBaseFragment() {

    interface SearchParamChangeListener {
        fun changeParam(param: QueryParamInfo.BaseParam)
    }

    /**
     * Must be set before onViewCreated to take the place of the fallback below.
     */
    var searchParamChangeListener: SearchParamChangeListener? = null
    private lateinit var viewModel: YLEcConnectCategoryChildViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(YLEcConnectCategoryChildViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read at tap time. It is filled from the catalogue before the catalogue's categories
        // reach the view model.
        var listLink = ""
        viewModel.listener = searchParamChangeListener ?: object : SearchParamChangeListener {
            override fun changeParam(param: QueryParamInfo.BaseParam) {
                // Assumes a SingleSelectionParam; any other BaseParam throws ClassCastException.
                // The chosen id is added as the "category" parameter of the list link.
                val href = Uri.parse(listLink).buildUpon().appendQueryParameter("category", (param as QueryParamInfo.SingleSelectionParam).value.id).toString()
                YLRedirectConfig.from(this@YLEcConnectCategoryFragment).fakeEntry(YLLink(href, Router.JSON)).redirect()
            }
        }
        // Example: parents A (children a1 and a2) and B, with A opened, give the rows A, a1, a2,
        // B. Parent rows carry task 15 and child rows task 14. A parent matches openedParent only
        // as the same instance, since the cell class defines no equals of its own.
        val show = {
            val opened = viewModel.openedParent.value
            val rows = viewModel.parentCells.value.orEmpty().flatMap { parent ->
                listOf(parent.category to TaskRunnable(viewModel, parent, 15)) +
                    (if (parent == opened) parent.children.map { it to TaskRunnable(viewModel, it, 14) } else emptyList())
            }
            (view as RecyclerView).adapter = YLEcConnectTextAdapter(rows.map { it.first.value.name to "" }) { rows[it].second.run() }
        }
        // Either source redraws the whole list.
        viewModel.parentCells.observe(viewLifecycleOwner) { show() }
        viewModel.openedParent.observe(viewLifecycleOwner) { show() }
        // Each response sets listLink first, then hands the category tree to the view model.
        requestObservable = RequestObservable(tabbarLink._href, YLEcConnectJSON::class.java,
            Consumer { listLink = (it as YLEcConnectJSON).listLink; viewModel.setCategories(it.categories) },
            Consumer { showReloadDataErrorSnackbar() })
    }
}
