/*
 * Looks up the map, page list and progress bar of the shop map layout once, when it is built from
 * an inflated root view.
 */
package li.yapp.sdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.maps.MapView
import li.yapp.sdk.R

// The views of R.layout.fragment_shop_map.
class FragmentShopMapBinding(val root: View) {
    /**
     * Each lookup runs once, in the constructor; the fields are non-null, so a layout without one
     * of these ids makes construction throw.
     */
    val shopMap: MapView = root.findViewById(R.id.shop_map)
    val shopList: ViewPager2 = root.findViewById(R.id.shop_list)
    val progress: ProgressBar = root.findViewById(R.id.progress)

    companion object {
        // With attachToRoot false the parent only supplies layout params, and the caller adds root
        // to it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentShopMapBinding(inflater.inflate(R.layout.fragment_shop_map, parent, false))
    }
}
