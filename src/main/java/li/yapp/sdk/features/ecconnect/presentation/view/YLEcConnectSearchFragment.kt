/*
 * A product search screen with one condition, the category, shown as a line of text above a
 * results list. Tapping the condition adds a YLEcConnectCategoryFragment into the root container,
 * where it covers the column. The category picked there reaches selectedParams through the
 * listener set on the picker. Each change of selectedParams removes the picker and rewrites the
 * condition from the catalogue's category names.
 */
package li.yapp.sdk.features.ecconnect.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.MultiCallback
import io.reactivex.functions.Consumer
import li.yapp.sdk.R
import li.yapp.sdk.features.ecconnect.data.api.YLEcConnectJSON
import li.yapp.sdk.features.ecconnect.domain.entity.components.SearchDrillDownInfo
import li.yapp.sdk.features.ecconnect.presentation.viewmodel.YLEcConnectSearchViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.rx.request.RequestObservable

/**
 * A product search: the category condition (chosen on the category screen, shown over this one)
 * and the products it selects.
 */
class YLEcConnectSearchFragment : YLBaseFragment() {

    lateinit var viewModel: YLEcConnectSearchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(YLEcConnectSearchViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        column.addView(TextView(context).apply { id = R.id.ec_connect_condition })
        column.addView(RecyclerView(context).apply { id = R.id.ec_connect_results; layoutManager = LinearLayoutManager(context) })
        // The root has its own id so that the picker can be added into it and cover the column.
        return FrameLayout(context).apply { id = R.id.ec_connect_search; addView(column) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The section is the key under which selectedParams holds the chosen category ids.
        val drillDown = SearchDrillDownInfo(YLEcConnectSearchViewModel.SECTION_CATEGORY, getString(R.string.ec_connect_category))
        val condition = view.findViewById<TextView>(R.id.ec_connect_condition)
        condition.setOnClickListener {
            val picker = YLEcConnectCategoryFragment()
            // The picker receives this fragment's arguments unchanged.
            picker.arguments = arguments
            // Takes the place of the picker's fallback, so a choice no longer redirects to the
            // product list.
            picker.searchParamChangeListener = MultiCallback(this, drillDown, 0)
            childFragmentManager.beginTransaction().add(R.id.ec_connect_search, picker).commit()
        }
        viewModel.selectedParams.observe(viewLifecycleOwner) { params ->
            // a category chosen closes the picker
            childFragmentManager.fragments.forEach { childFragmentManager.beginTransaction().remove(it).commit() }
            // Searches top categories and their direct children only, so ids from deeper levels
            // get no name.
            val names = viewModel.catalogue?.categories.orEmpty().flatMap { it.children + it }
                .filter { it.id in params[drillDown.section].orEmpty() }.map { it.name }
            // The title, a colon, then the names joined by ", ", for example "Tops, Bags"; when
            // nothing matches, the "all" string is shown instead.
            condition.text = drillDown.title + ": " + names.ifEmpty { listOf(getString(R.string.ec_connect_all)) }.joinToString()
        }
        // Result rows show title and price; tapping them does nothing.
        viewModel.results.observe(viewLifecycleOwner) { products ->
            view.findViewById<RecyclerView>(R.id.ec_connect_results).adapter = YLEcConnectTextAdapter(products.map { it.title to it.price }) {}
        }
        // On load the catalogue is stored, then selectedParams is set to its own value. This
        // re-runs the observer, which can now name the chosen categories.
        requestObservable = RequestObservable(tabbarLink._href, YLEcConnectJSON::class.java,
            Consumer { viewModel.catalogue = it as YLEcConnectJSON; viewModel.selectedParams.value = viewModel.selectedParams.value },
            Consumer { showReloadDataErrorSnackbar() })
    }
}
