/*
 * Shows a photo album as a vertical list, loaded by a view model keyed on the tab link's last path
 * segment. onViewCreated builds the adapter and collects the view model's photo data for the
 * view's lifetime. onResume asks the view model to reload, so each resume can push fresh data into
 * that collector. A result with exactly one cell swaps this fragment for a detail fragment, any
 * other success fills the list, and a failure shows a reload error snackbar.
 */
package li.yapp.sdk.features.photo.presentation.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import java.security.InvalidParameterException
import javax.inject.Inject
import kotlinx.coroutines.launch
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.features.photo.presentation.view.adapter.CellPhotoAdapter
import li.yapp.sdk.features.photo.presentation.viewmodel.YLPhotoViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.YLCustomView

@AndroidEntryPoint(YLBaseFragment::class)
class YLPhotoFragment : Hilt_YLPhotoFragment() {

    /**
     * Created lazily on first access, which here is the reloadData call from onResume or the
     * collector in onViewCreated, so the injected factory must already be set by then. For a link
     * path such as albums/42 the key passed on is 42, and a link with no path segment throws
     * InvalidParameterException.
     */
    private val viewModel by viewModels<YLPhotoViewModel> {
        val lastPathSegment = Uri.parse(tabbarLink._href).lastPathSegment
            ?: throw InvalidParameterException()
        YLPhotoViewModel.provideFactory(
            viewModelFactory,
            lastPathSegment
        )
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: CellPhotoAdapter? = null

    @Inject
    lateinit var viewModelFactory: YLPhotoViewModel.Factory

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = RecyclerView(requireContext()).also {
        recyclerView = it
        it.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    }

    /**
     * References are cleared only when the fragment itself is destroyed; after that the click
     * handler's adapter?.run finds null and does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        recyclerView = null
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        reloadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        YLCustomView.customFragmentView(this, view)
        val activity = requireActivity()
        // The click callback reads the adapter field instead of a captured value. It serializes
        // the whole current list to JSON under list_items, so the redirected screen receives every
        // cell along with the clicked cell's link.
        adapter = CellPhotoAdapter(activity) { cell ->
            adapter?.run {
                val items = currentList
                YLRedirectConfig.from(this@YLPhotoFragment)
                    .fakeEntry(cell.link)
                    .putBundle("list_items", YLGsonUtil.gson().toJson(items))
                    .redirect()
            }
        }
        recyclerView?.adapter = adapter

        // Tied to the view lifecycle, so collection stops when the view is destroyed and starts
        // again with each new view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.photoData.collect { photoInfoResult ->
                photoInfoResult.onSuccess { photoInfo ->
                    // A single photo is shown directly in the detail view instead of a list
                    if (photoInfo.cells.size == 1) {
                        val fragment = YLPhotoDetailFragment().also { photoDetailFragment ->
                            hideProgressDialog()
                            // The detail fragment gets a copy of this fragment's arguments plus
                            // the single cell's link as JSON under link.
                            photoDetailFragment.arguments = Bundle(arguments).also { bundle ->
                                bundle.apply {
                                    putString(
                                        "link",
                                        YLGsonUtil.gson().toJson(photoInfo.cells[0].link)
                                    )
                                }
                            }
                        }
                        // The swap goes through the parent's child fragment manager; with no
                        // parent fragment nothing is committed and the list stays empty.
                        parentFragment?.childFragmentManager?.let {
                            val transaction = it.beginTransaction()
                            transaction.replace(R.id.content_fragment, fragment)
                            transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
                            transaction.commit()
                        }
                    } else {
                        adapter?.submitList(photoInfo.cells)
                        // Tracking runs only when arguments exist and the scroll menu flag is
                        // absent or false. With null arguments the comparison is null == false,
                        // which is false.
                        if (arguments?.getBoolean("BUNDLE_IS_IN_SCROLL_MENU", false) == false) {
                            this@YLPhotoFragment.activity?.run {
                                YLAnalytics.sendScreenTrackingForPhotoAlbum(
                                    this,
                                    photoInfo.title,
                                    photoInfo.id
                                )
                            }
                        }
                    }
                }.onFailure {
                    showReloadDataErrorSnackbar()
                }
            }
        }
    }

    override fun reloadData() {
        viewModel.reloadData()
    }

}
