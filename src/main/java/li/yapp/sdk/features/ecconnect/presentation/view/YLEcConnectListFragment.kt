/*
 * Shows the store's products as a grid of titles and prices, with favorites marked by a heart. The
 * favorite set is loaded from the database when the fragment is created. When the view is created,
 * it reads the optional "category" parameter of the tab's link and passes the catalogue's matching
 * products to the view model. Each list of cells the view model emits replaces the adapter, and an
 * arrow back to the top appears once the list is scrolled.
 */
package li.yapp.sdk.features.ecconnect.presentation.view

import tasks.TaskRunnable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.functions.Consumer
import javax.inject.Inject
import li.yapp.sdk.R
import li.yapp.sdk.databinding.FragmentEcConnectListBinding
import li.yapp.sdk.features.ecconnect.data.api.YLEcConnectJSON
import li.yapp.sdk.features.ecconnect.presentation.viewmodel.YLEcConnectListViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.database.OrmaDatabase
import li.yapp.sdk.rx.request.RequestObservable

/**
 * The store's products (those of the link's "category" parameter, if any) in a grid; a product
 * tapped becomes or stops being a favorite.
 */
@AndroidEntryPoint(YLBaseFragment::class)
class YLEcConnectListFragment : Hilt_YLEcConnectListFragment() {

    @Inject lateinit var database: OrmaDatabase

    lateinit var binding: FragmentEcConnectListBinding
    lateinit var layoutManager: GridLayoutManager
    /**
     * The column count comes from a resource, so it can differ by configuration.
     */
    val spanCount get() = resources.getInteger(R.integer.ec_connect_span_count)
    private lateinit var viewModel: YLEcConnectListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(YLEcConnectListViewModel::class.java)
        // Called once per fragment instance, before the view exists.
        viewModel.loadFavoriteSet(database)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEcConnectListBinding.inflate(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        layoutManager = GridLayoutManager(context, spanCount)
        binding.list.layoutManager = layoutManager
        val scrollListener = YLEcConnectListFragmentScrollListener(binding.upwardsArrow)
        binding.list.addOnScrollListener(scrollListener)
        // Jumps to the top without animation, then runs task 13 with the scroll listener.
        binding.upwardsArrow.setOnClickListener { binding.list.scrollToPosition(0); TaskRunnable(this, scrollListener, 13).run() }
        viewModel.productListCells.observe(viewLifecycleOwner) { cells ->
            TaskRunnable(this, cells, 12).run()
            // Each row shows the title and price, with " ♥" after a favorite's price. The lambda's
            // Int indexes this emission's cells.
            binding.list.adapter = YLEcConnectTextAdapter(cells.map { it.title to it.price + if (it.isFavorite) " ♥" else "" }) {
                viewModel.toggleFavorite(database, cells[it].id)
            }
        }
        // Null when the link has no "category" parameter, which makes productsIn return every
        // product.
        val category = Uri.parse(tabbarLink._href).getQueryParameter("category")
        // With category c1 whose children are c2 and c3, productsIn keeps products in c2, c3 or
        // c1; grandchildren are not included.
        requestObservable = RequestObservable(tabbarLink._href, YLEcConnectJSON::class.java,
            Consumer { viewModel.setProducts((it as YLEcConnectJSON).productsIn(category?.let(::listOf))) },
            Consumer { showReloadDataErrorSnackbar() })
    }
}
