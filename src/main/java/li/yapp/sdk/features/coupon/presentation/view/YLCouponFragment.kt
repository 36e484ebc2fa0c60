/*
 * Shows the coupon list as rows built by hand in a LinearLayout. The view model is built through
 * YLCouponViewModel.Factory, receives the request url in onCreate and is reloaded at the end of
 * onViewCreated. Whenever its cells change, the whole list is cleared and rebuilt. Each row's text
 * follows the cell's title and expiration live data, a tap redirects to the coupon's href, and the
 * favourite check box hands changes to MultiCallback.
 */
package li.yapp.sdk.features.coupon.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dispatch.MultiCallback
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.core.presentation.extension.makeSnackbar
import li.yapp.sdk.features.coupon.domain.usecase.YLCouponUseCase
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink

/** The coupon list: each coupon's title, expiration and favourite switch; a tap opens the coupon. */
@AndroidEntryPoint(YLBaseFragment::class)
class YLCouponFragment : Hilt_YLCouponFragment(), YLCouponViewModel.Callback {

    @Inject lateinit var couponUseCase: YLCouponUseCase

    lateinit var viewModel: YLCouponViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, YLCouponViewModel.Factory(requireActivity().application, couponUseCase))
            .get(YLCouponViewModel::class.java)
        viewModel.callback = this
        viewModel.requestUrl = tabbarLink._href
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_coupon, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.coupon_list)
        viewModel.emptyVisibility.observe(viewLifecycleOwner) { view.findViewById<View>(R.id.coupon_empty).visibility = it }
        // Every emission replaces all rows.
        viewModel.cells.observe(viewLifecycleOwner) { cells ->
            list.removeAllViews()
            cells.forEach { cell ->
                val item = TextView(requireContext())
                // Each observer rebuilds the full text from its new value plus the other live
                // data's current value, so a change to either keeps both lines.
                cell.title.observe(viewLifecycleOwner) { item.text = it + "\n" + cell.expiration.value }
                cell.expiration.observe(viewLifecycleOwner) { item.text = cell.title.value + "\n" + it }
                // The redirect goes through a fake entry made from the cell's href and marked with
                // Router.JSON.
                item.setOnClickListener { YLRedirectConfig.from(this).fakeEntry(YLLink(cell.href, Router.JSON)).redirect() }
                // The initial state is read by blocking on the coupon's favourite value.
                val favorite = CheckBox(requireContext()).apply { setText(R.string.coupon_favorite); isChecked = cell.coupon.isFavorite().blockingGet() }
                // CompoundButton toggles before calling the click listener, so !isChecked is the
                // state from before the tap.
                favorite.setOnClickListener { MultiCallback(cell, viewModel, 4).accept(!favorite.isChecked) }
                // A width of 0 with weight 1 gives the text all the width the check box leaves.
                list.addView(LinearLayout(requireContext()).apply { isBaselineAligned = false; addView(item, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)); addView(favorite) })
            }
        }
        viewModel.reloadData()
    }

    override fun reloadData() = viewModel.reloadData()

    /**
     * requireView throws when the view is gone.
     */
    override fun showNetworkWarning() {
        requireActivity().makeSnackbar(requireView(), getString(R.string.coupon_network_warning)).show()
    }

    override fun showErrorSnackbar() = showReloadDataErrorSnackbar()

    override fun sendScreen(title: String, id: String) = YLAnalytics.sendScreenTrackingForCoupon(requireActivity(), title, id)

    override fun sendFavoriteEvent(couponId: String, couponTitle: String) =
        YLAnalytics.sendEventForCouponFavorite(requireActivity(), couponId, couponTitle)
}
