/*
 * Shows a photo group's cells in a three-column grid and opens a tapped photo, passing the whole
 * list along. The view model is built lazily from ids parsed out of the tab's link. Each onResume
 * asks it to reload, and a coroutine tied to the view lifecycle collects the results into the
 * adapter. The view and adapter fields are nullable so that taps arriving after onDestroy do
 * nothing.
 */
package li.yapp.sdk.features.photo.presentation.view

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import dagger.hilt.android.AndroidEntryPoint
import java.security.InvalidParameterException
import javax.inject.Inject
import kotlinx.coroutines.launch
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.core.domain.util.RectDp
import li.yapp.sdk.core.domain.util.dp
import li.yapp.sdk.core.presentation.extension.setPadding
import li.yapp.sdk.features.photo.domain.entity.YLPhotoDetailCell
import li.yapp.sdk.features.photo.presentation.view.adapter.GridPhotoAdapter
import li.yapp.sdk.features.photo.presentation.viewmodel.YLPhotoDetailViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.YLCustomView

@AndroidEntryPoint(YLBaseFragment::class)
@SuppressLint("VisibleForTests")
internal class YLPhotoDetailFragment : Hilt_YLPhotoDetailFragment() {

    private var recyclerView: RecyclerView? = null

    private var photoAdapter: GridPhotoAdapter? = null

    @Inject
    lateinit var imageLoader: ImageLoader

    companion object {
        private const val ARGUMENT_QUERY_PARAMETER_KEY_FOR_DETAIL_ID = "id"
    }

    @Inject
    lateinit var viewModelFactory: YLPhotoDetailViewModel.Factory

    private val viewModel by viewModels<YLPhotoDetailViewModel> {
        // Runs on first access of viewModel. For an href like /photo/abc?id=42 the view model gets
        // id abc and detailId 42. A missing last segment or id parameter throws
        // InvalidParameterException.
        val link = Uri.parse(tabbarLink._href)
        YLPhotoDetailViewModel.provideFactory(
                viewModelFactory,
                link.lastPathSegment ?: throw InvalidParameterException(),
                link.getQueryParameter(ARGUMENT_QUERY_PARAMETER_KEY_FOR_DETAIL_ID) ?: throw InvalidParameterException()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        RecyclerView(requireContext())
            .apply {
                // Three columns laid out vertically, not reversed.
                layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)

                setPadding(RectDp(5.dp, 0.dp, 5.dp, 0.dp))
            }
            .also {
                recyclerView = it
            }

    override fun onDestroy() {
        super.onDestroy()

        // After both references are cleared, the tap handler finds no adapter and ignores the tap.
        recyclerView = null
        photoAdapter = null
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, including the first, so coming back to this screen refreshes
        // the grid.
        reloadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        YLCustomView.customFragmentView(this, view)
        val activity = requireActivity()

        // The tap handler sends the adapter's current list as JSON and the tapped index as a
        // string, so the opened screen receives every cell.
        photoAdapter = GridPhotoAdapter(imageLoader,activity, onClick =
        { photoCell: YLPhotoDetailCell, index: Int ->
            photoAdapter?.currentList?.let {
                items->
                YLRedirectConfig
                        .from(this)
                        .fakeEntry(photoCell.link)
                        .putBundle("list_items", YLGsonUtil.gson().toJson(items))
                        .putBundle("index",index.toString())
                        .redirect()

            }
        }).also {
            adapter->
            recyclerView?.let { recyclerview->
                recyclerview.adapter = adapter

            }
        }

        // Collection runs only while the view exists, and the adapter above is already set when
        // the first result arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.photoDetailData.collect {
                // Sets useSquareImage before submitList so the new cells bind with the right
                // shape. Tracking is sent only while the fragment still has an activity.
                it.onSuccess { photoDetailInfo ->
                    photoAdapter?.useSquareImage = photoDetailInfo.isSquare
                    photoAdapter?.submitList(photoDetailInfo.cells)

                    // 画像タップによる画面遷移のためのトラッキング

                    this@YLPhotoDetailFragment.activity?.let { currentActivity ->
                        YLAnalytics.sendScreenTrackingForPhotoMaster(currentActivity,
                                photoDetailInfo.title,
                                photoDetailInfo.id
                        )
                    }

                }.onFailure {
                    // The grid keeps what it showed before, and only the error snackbar appears.
                    showReloadDataErrorSnackbar()
                }
            }
        }
    }

    override fun reloadData() {
        // Overrides the base fragment's hook, so every reload goes to the view model.
        viewModel.reloadData()
    }
}
