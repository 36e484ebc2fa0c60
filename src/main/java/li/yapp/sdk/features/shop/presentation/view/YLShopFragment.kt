/*
 * Hosts the shop list and a child map fragment that share one YLShopViewModel, and shows the
 * detail card whenever the view model's detail is set. Loading goes through this fragment's data
 * source into the view model's cells. Row taps, card image taps and favorite clicks start here,
 * and favorite changes are saved before analytics is sent. onCreate must run before onViewCreated,
 * which reads viewModel with !!.
 */
package li.yapp.sdk.features.shop.presentation.view

import app.listeners.ActionClickListener
import tasks.TaskRunnable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.EntryPoints
import io.reactivex.functions.Consumer
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features.shop.data.YLShopRemoteDataSource
import li.yapp.sdk.features.shop.domain.entity.YLShopListCell
import li.yapp.sdk.features.shop.presentation.view.customview.YLShopDetailCard
import li.yapp.sdk.features.shop.presentation.viewmodel.YLShopViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig

/**
 * The shop screen: the list of shops; a shop tapped shows its section's shops on the map, and the
 * shop chosen there shows its detail card.
 */
class YLShopFragment : YLBaseFragment(), YLShopDetailCard.CallBack {

    /**
     * YLShopMapFragment picks this from the view model's mapTransitionType: only the text "detail"
     * gives Detail, and anything else, null included, gives Map.
     */
    enum class MapTransitionType { Map, Detail }

    var viewModel: YLShopViewModel? = null
    lateinit var mapFragment: YLShopMapFragment
    // One per screen, so that a reload of an unchanged list is dropped.
    val dataSource by lazy { YLShopRemoteDataSource(EntryPoints.get(requireContext().applicationContext, YLAppModule.AppEntryPoint::class.java).requestCacheObservable().get()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(YLShopViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_shop, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = viewModel!!
        // After recreation the child fragment manager has already restored the map fragment, so it
        // is reused. Otherwise a new one is added with commitNow, so it is attached before this
        // method goes on.
        mapFragment = childFragmentManager.findFragmentById(R.id.shop_map_container) as? YLShopMapFragment
            ?: YLShopMapFragment().also { childFragmentManager.beginTransaction().add(R.id.shop_map_container, it).commitNow() }
        val list = view.findViewById<RecyclerView>(R.id.shop_list_view)
        list.layoutManager = LinearLayoutManager(context)
        // Each new list replaces the adapter outright instead of updating the old one.
        viewModel.cells.observe(viewLifecycleOwner) { list.adapter = ListAdapter(it) }
        val card = view.findViewById<YLShopDetailCard>(R.id.shop_detail_card)
        // A null detail hides the card. Otherwise the card is bound with this fragment as its
        // image tap callback and with ActionClickListener(this, detail, 8) as its favorite click.
        viewModel.detail.observe(viewLifecycleOwner) { detail ->
            card.visibility = if (detail == null) View.GONE else View.VISIBLE
            detail?.let { card.bind(it, this, ActionClickListener(this, it, 8)) }
        }
        reloadData()
    }

    override fun reloadData() {
        // Loads from the tab's link. Any error only shows the reload snackbar, and the throwable
        // is not used.
        viewModel!!.load(dataSource, tabbarLink._href, Consumer { showReloadDataErrorSnackbar() })
    }

    fun sendEventForShopMapPin(category: String?, label: String?) {
        YLAnalytics.sendEventForShop(requireActivity(), "map pin", category, label)
    }

    fun setFavorite(id: String, favorite: Boolean, category: String?, label: String?) {
        // The view model saves the flag and rebuilds the shown detail. The analytics action is
        // then "favorite on" or "favorite off".
        viewModel!!.setFavorite(requireContext(), id, favorite)
        YLAnalytics.sendEventForShop(requireActivity(), if (favorite) "favorite on" else "favorite off", category, label)
    }

    override fun onImageTap(position: Int) {
        // position indexes the shown detail's images. With no detail, or with a position out of
        // range, nothing happens.
        viewModel!!.detail.value?.images?.getOrNull(position)?.let { YLRedirectConfig.from(this).fakeEntry(it).redirect() }
    }

    private inner class ListAdapter(val cells: List<YLShopListCell>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = cells.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = cells[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = cell.entry.title
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = cell.entry.section
            // Each row shows the title over the section. A tap hands this fragment, the cell and
            // 17 to TaskRunnable.
            holder.itemView.setOnClickListener { TaskRunnable(this@YLShopFragment, cell, 17).run() }
        }
    }
}
