/*
 * Shows one section's shops as map pins and as pager cards, both built from mapCells in the view
 * model it shares with the parent YLShopFragment. The map may become ready before or after
 * setSectionCells. Either order ends with the pins drawn, because showPins runs from both places
 * and returns while map is null. A tapped card, or the current card at once with the Map
 * transition type, becomes the detail. MapView lifecycle calls are forwarded by hand.
 */
package li.yapp.sdk.features.shop.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.misc.callbacks.DeferredTask
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import li.yapp.sdk.databinding.FragmentShopMapBinding
import li.yapp.sdk.features.shop.domain.entity.YLShopListCell
import li.yapp.sdk.features.shop.presentation.viewmodel.YLShopViewModel
import tasks.TaskRunnable

/**
 * The map of a section's shops, with a pin and a card (in the pager below it) for each. With the
 * Map transition type the card shown gives the detail; otherwise a card tapped does.
 */
class YLShopMapFragment : Fragment(), GoogleMap.OnMarkerClickListener {

    lateinit var binding: FragmentShopMapBinding
    /**
     * Reads the parent fragment's view model, so this must be a child fragment. Each access asks
     * the provider again and gets the same instance.
     */
    val viewModel: YLShopViewModel get() = ViewModelProvider(requireParentFragment()).get(YLShopViewModel::class.java)
    val mapTransitionType
        get() = if (viewModel.mapTransitionType == "detail") YLShopFragment.MapTransitionType.Detail else YLShopFragment.MapTransitionType.Map
    private var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentShopMapBinding.inflate(inflater, container)
        // MapView needs its lifecycle calls forwarded. This call and those in onResume, onPause
        // and onDestroyView do that.
        binding.shopMap.onCreate(savedInstanceState)
        // Google Play services answers when the map is ready; its pins then show the cards.
        binding.shopMap.getMapAsync {
            map = it
            it.setOnMarkerClickListener(this)
            removeProgress()
            showPins()
        }
        binding.shopList.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Each page change posts DeferredTask(this fragment, 9) to the pager's queue
                // instead of running it during the change.
                binding.shopList.post(DeferredTask(this@YLShopMapFragment, 9))
            }
        })
        return binding.root
    }

    fun setSectionCells(cells: List<YLShopListCell>?, sectionIndex: Int) {
        viewModel.mapCells.value = cells.orEmpty()
        binding.shopList.adapter = CardAdapter(cells.orEmpty())
        // The pager jumps without smooth scroll to the shop's place in its section, so
        // sectionIndex 2 opens the third card. Null cells give an empty pager and no pins.
        binding.shopList.setCurrentItem(sectionIndex, false)
        showPins()
        if (mapTransitionType == YLShopFragment.MapTransitionType.Map) requestDetail()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        TaskRunnable(this, marker, 18).run()
        // Returning false keeps the map's default marker handling: the camera moves to the pin and
        // its title shows.
        return false
    }

    fun requestDetail() {
        // The pager's current page indexes mapCells, the same list the cards were built from.
        viewModel.requestDetail(requireContext(), binding.shopList.currentItem)
    }

    fun removeProgress() {
        binding.progress.visibility = View.GONE
    }

    private fun showPins() {
        val map = map ?: return
        // Old pins are cleared first. Each new pin's tag is its index in mapCells, so the third
        // cell gets tag 2.
        map.clear()
        viewModel.mapCells.value?.forEachIndexed { index, cell ->
            map.addMarker(MarkerOptions().position(LatLng(cell.entry.latitude, cell.entry.longitude)).title(cell.entry.title))?.tag = index
        }
    }

    override fun onResume() {
        super.onResume()
        binding.shopMap.onResume()
    }

    override fun onPause() {
        binding.shopMap.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // This runs before super so the MapView is destroyed together with this view.
        binding.shopMap.onDestroy()
        super.onDestroyView()
    }

    private inner class CardAdapter(val cells: List<YLShopListCell>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = cells.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false).apply {
                // ViewPager2 pages must fill the pager, which is why MATCH_PARENT is set both
                // ways.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = cells[position].entry.title
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = cells[position].entry.summary
            // position is the card's index in mapCells, so a tap makes that shop the detail
            // whatever the transition type.
            holder.itemView.setOnClickListener { viewModel.requestDetail(requireContext(), position) }
        }
    }
}
