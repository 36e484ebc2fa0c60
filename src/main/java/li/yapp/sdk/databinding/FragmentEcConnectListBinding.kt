/*
 * Binding for the EC connect list screen: the product RecyclerView and an upwards arrow view. Its
 * constructor is public, so an existing root may be wrapped directly.
 */
package li.yapp.sdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.yapp.sdk.R

// The views of R.layout.fragment_ec_connect_list.
class FragmentEcConnectListBinding(val root: View) {
    val list: RecyclerView = root.findViewById(R.id.product_list)
    val upwardsArrow: View = root.findViewById(R.id.upwards_arrow)

    companion object {
        // The layout is never attached here; the caller adds or returns root.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentEcConnectListBinding(inflater.inflate(R.layout.fragment_ec_connect_list, parent, false))
    }
}
