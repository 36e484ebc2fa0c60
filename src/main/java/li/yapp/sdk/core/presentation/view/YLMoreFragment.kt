/*
 * Builds the "More" list as a vertical LinearLayout, with one TextView row per item. The rows are
 * rebuilt each time YLMoreViewModel.moreItems changes. A tap creates the item's screen, hands it
 * the item's entry as JSON, and pushes it on the parent YLRootFragment.
 */
package li.yapp.sdk.core.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import li.yapp.sdk.core.presentation.viewmodel.YLMoreViewModel
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.fragment.YLRootFragment

/** The "More" tab: lists YLMoreViewModel's items; an item opens its entry in its screen class. */
class YLMoreFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model is scoped to this fragment, so it outlives a configuration change of the
        // fragment.
        val viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(YLMoreViewModel::class.java)
        viewModel.moreItems.observe(viewLifecycleOwner) { items ->
            (view as LinearLayout).removeAllViews()
            items.forEach { item ->
                view.addView(TextView(view.context).apply {
                    text = item.title
                    // The padding is in raw pixels, not dp.
                    setPadding(32, 32, 32, 32)
                    // parentFragment is cast to YLRootFragment; any other parent throws
                    // ClassCastException on tap.
                    setOnClickListener {
                        // Each tap builds a new instance through the no-argument constructor.
                        val screen = item.fragmentClass.getDeclaredConstructor().newInstance()
                        // The entry is stored under "entry" as a Gson JSON string.
                        screen.arguments = Bundle().apply { putString("entry", YLGsonUtil.gson().toJson(item.entry)) }
                        (parentFragment as YLRootFragment).push(screen)
                    }
                })
            }
        }
        // Observing starts before the reload, so the list the model sets reaches the rows. With no
        // tabbar loaded, no rows appear.
        viewModel.reloadData()
    }
}
