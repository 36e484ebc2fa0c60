package li.yapp.sdk.features.ecconnect.presentation.view

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Shows the arrow back to the top once the list is scrolled past its first row.
class YLEcConnectListFragmentScrollListener(private val arrow: View) : RecyclerView.OnScrollListener() {
    var isUpwardsArrowVisible = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val visible = (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition() > 0
        if (visible != isUpwardsArrowVisible) {
            isUpwardsArrowVisible = visible
            arrow.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
