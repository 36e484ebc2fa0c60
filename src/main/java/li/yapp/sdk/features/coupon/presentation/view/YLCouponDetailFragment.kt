/*
 * Shows one coupon and carries out what its view model asks through
 * YLCouponDetailViewModel.Callback. The view model is built by Factory from the injected use
 * cases, router and coupon manager, and gets its request url in onCreate. It is reloaded once
 * onViewCreated has bound the layout to couponData, and every new cell rebinds the title, code,
 * image, favourite, expiration, countdown, used date and button visibilities to that cell's live
 * data. The use flow can pass through a confirmation dialog or the QR reader, whose answer comes
 * back through onActivityResult. Messages go to a snackbar, or to a toast when there is no view.
 */
package li.yapp.sdk.features.coupon.presentation.view

import app.listeners.ActionClickListener
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.core.domain.usecase.ReviewUseCase
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.core.presentation.extension.makeSnackbar
import li.yapp.sdk.features.coupon.domain.YLCouponManager
import li.yapp.sdk.features.coupon.domain.usecase.YLCouponDetailUseCase
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponDetailViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.support.YLGlideSupport

/** A coupon: its image, code, expiration, links and the use and favourite buttons. */
@AndroidEntryPoint(YLBaseFragment::class)
class YLCouponDetailFragment : Hilt_YLCouponDetailFragment(), YLCouponDetailViewModel.Callback {

    /**
     * Hilt injects these during onAttach, before onCreate reads them for the factory.
     */
    @Inject lateinit var couponUseCase: YLCouponDetailUseCase
    @Inject lateinit var reviewUseCase: ReviewUseCase
    @Inject lateinit var router: Router
    @Inject lateinit var couponManager: YLCouponManager

    /**
     * Assigned in onCreate; every later callback assumes it is set.
     */
    lateinit var viewModel: YLCouponDetailViewModel
    /**
     * The open use confirmation, kept so hideConfirmation, showUsedCoupon and onDestroyView can
     * dismiss it.
     */
    private var confirmation: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider keeps one instance for this fragment across configuration changes, and
        // the Factory is consulted only when none is stored; a recreated fragment therefore gets
        // the existing view model, not one built from its own injected objects.
        viewModel = ViewModelProvider(this, Factory(requireActivity().application, couponUseCase, reviewUseCase, router, couponManager))
            .get(YLCouponDetailViewModel::class.java)
        // Set on every onCreate, so a recreated fragment takes over the view model's callbacks.
        viewModel.callback = this
        // Must be set before onViewCreated, whose reloadData needs it.
        viewModel.requestUrl = tabbarLink._href
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_coupon_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initViews(null, null, null, null, null, null, null, View.VISIBLE, View.VISIBLE)
        // The clicks only forward to the view model, which decides what each one does.
        view.findViewById<CheckBox>(R.id.coupon_favorite).setOnClickListener { viewModel.onFavoriteClick() }
        view.findViewById<Button>(R.id.coupon_use).setOnClickListener { viewModel.onUseClick() }
        view.findViewById<Button>(R.id.coupon_close).setOnClickListener { viewModel.onCloseClick() }
        view.findViewById<TextView>(R.id.coupon_code).setOnClickListener { viewModel.onCopyClick() }
        // Each emitted cell gets new observers on its own live data, so the view follows that
        // cell's later changes; all of them are tied to the view's lifecycle.
        viewModel.couponData.observe(viewLifecycleOwner) { cell ->
            view.findViewById<TextView>(R.id.coupon_title).text = cell.title
            view.findViewById<TextView>(R.id.coupon_code).text = cell.couponCode
            view.findViewById<ImageView>(R.id.coupon_image).visibility = cell.imageVisibility
            view.findViewById<CheckBox>(R.id.coupon_favorite).visibility = cell.favoriteVisibility
            bind(cell.expirationDate, R.id.coupon_expiration, cell.expirationContainerVisibility)
            bind(cell.countdownRemain, R.id.coupon_countdown, cell.countdownContainerVisibility)
            // No visibility data is passed, so the used date keeps its layout visibility.
            bind(cell.usedDate, R.id.coupon_used_date, null)
            cell.useButtonVisibility.observe(viewLifecycleOwner) { view.findViewById<Button>(R.id.coupon_use).visibility = it }
            cell.closeVisibility.observe(viewLifecycleOwner) { view.findViewById<Button>(R.id.coupon_close).visibility = it }
        }
        // Reloads after the observers exist, so the first result is rendered.
        viewModel.reloadData()
    }

    /**
     * Looks the view up once and ties both observers to the view's lifecycle; a null visibility
     * leaves the view's own visibility untouched.
     */
    private fun bind(text: androidx.lifecycle.LiveData<String>, id: Int, visibility: androidx.lifecycle.LiveData<Int>?) {
        val textView = requireView().findViewById<TextView>(id)
        text.observe(viewLifecycleOwner) { textView.text = it }
        visibility?.observe(viewLifecycleOwner) { textView.visibility = it }
    }

    /**
     * The dialog is dismissed while its window still exists, before the base class tears the view
     * down.
     */
    override fun onDestroyView() {
        viewModel.onDestroyView()
        confirmation?.dismiss()
        super.onDestroyView()
    }

    override fun reloadData() = viewModel.reloadData()

    /**
     * requireView throws when the view is gone, so this must only run while the view exists.
     */
    override fun downloadImage(url: String) = YLGlideSupport.with(this).fitCenter(url, requireView().findViewById(R.id.coupon_image))

    /**
     * The title background loads into the same coupon image view.
     */
    override fun downloadTitleBackground(url: String) = downloadImage(url)

    override fun switchFavorite(isFavorite: Boolean) {
        // Does nothing when the view is gone.
        view?.findViewById<CheckBox>(R.id.coupon_favorite)?.isChecked = isFavorite
    }

    override fun showConfirmation() {
        // the confirmation's own button is the second tap on use
        viewModel.useButtonEnabled = true
        // The positive button repeats the use tap on the view model; the negative one reports the
        // refusal.
        confirmation = AlertDialog.Builder(requireContext())
            .setMessage(R.string.coupon_use_confirmation)
            .setPositiveButton(R.string.coupon_use) { _, _ -> viewModel.onUseClick() }
            .setNegativeButton(R.string.coupon_not_use) { _, _ -> viewModel.onNotUseClick() }
            .show()
    }

    override fun hideConfirmation() {
        // Does nothing when no dialog was shown; the dismissed dialog stays referenced.
        confirmation?.dismiss()
    }

    // The reader is li.yapp.sdk.features.barcode.presentation.view.YLBarcodeReaderActivity (the barcode screens); it answers with the scanned text as its "result" extra.
    override fun showQrCodeReader() {
        // Started for a result, so the scanned text comes back to onActivityResult under
        // REQUEST_QR; the class is resolved by name at run time.
        startActivityForResult(Intent().setClassName(requireContext(), QR_READER), REQUEST_QR)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests are left to the base class call above.
        if (requestCode != REQUEST_QR) return
        // The use button is re-enabled whatever the outcome; only a returned intent with a result
        // extra goes on to useQrCoupon, so a cancelled scan uses nothing.
        viewModel.useButtonEnabled = true
        data?.getStringExtra("result")?.let { viewModel.useQrCoupon(it) }
    }

    override fun useCoupon() = viewModel.useCoupon()

    /**
     * label may be null and is passed to analytics unchanged.
     */
    override fun sendUseEvent(label: String?, couponId: String, couponTitle: String) =
        YLAnalytics.sendEventForCouponUse(requireActivity(), couponId, couponTitle, label)

    /**
     * Closes any confirmation and hides the use button of the current cell, when one is loaded.
     */
    override fun showUsedCoupon() {
        confirmation?.dismiss()
        viewModel.couponData.value?.useButtonVisibility?.value = View.GONE
    }

    override fun sendFavoriteEvent(couponId: String, couponTitle: String) =
        YLAnalytics.sendEventForCouponFavorite(requireActivity(), couponId, couponTitle)

    override fun showFavoriteErrorMessage() = showMessage(R.string.coupon_favorite_error)

    override fun sendScreen(title: String, id: String) = YLAnalytics.sendScreenTrackingForCouponDetail(requireActivity(), title, id)

    /**
     * Only the use button is hidden here; the countdown container follows the cell's live data.
     */
    override fun showCountdownCoupon() {
        view?.findViewById<Button>(R.id.coupon_use)?.visibility = View.GONE
    }

    /**
     * On this side, starting a countdown only hides the use button.
     */
    override fun useCountdownCoupon() = showCountdownCoupon()

    override fun showInvalidQrMessage() = showMessage(R.string.coupon_invalid_qr)

    override fun showErrorSnackbar() = showReloadDataErrorSnackbar()

    override fun showNetworkWarning() = showMessage(R.string.coupon_network_warning)

    override fun showUseErrorMessage() = showMessage(R.string.coupon_use_error)

    override fun showCopyMessage() = showMessage(R.string.coupon_copied)

    /**
     * With any back stack entry the top one is popped; otherwise the whole activity closes.
     */
    override fun finish() {
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack() else requireActivity().finish()
    }

    override fun startTransitionAnimation() = Unit

    /**
     * Rebuilds the information and link lists from the view model's current values; clearing first
     * keeps repeated calls from doubling rows, and nothing happens without a view.
     */
    override fun createViews() {
        val view = view ?: return
        val information = view.findViewById<LinearLayout>(R.id.coupon_information)
        information.removeAllViews()
        viewModel.informationCells.value?.forEach {
            // Each information cell becomes one text view: its title, a line break, then its text.
            information.addView(TextView(requireContext()).apply { text = it.title + "\n" + it.text })
        }
        val links = view.findViewById<LinearLayout>(R.id.coupon_links)
        links.removeAllViews()
        // Each link becomes a text view showing its label; the tap is handled by
        // ActionClickListener.
        viewModel.couponData.value?.webLinks?.forEach { link ->
            links.addView(TextView(requireContext()).apply { text = link.label; setOnClickListener(ActionClickListener(this@YLCouponDetailFragment, link, 2)) })
        }
    }

    private fun showMessage(message: Int) {
        // Without a view a toast is shown instead; the return hands back the Unit result of
        // show().
        val view = view ?: return Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        requireActivity().makeSnackbar(view, getString(message)).show()
    }

    /**
     * Ignores modelClass and always builds YLCouponDetailViewModel, so it must only be asked for
     * that class.
     */
    class Factory(
        private val application: Application,
        private val couponUseCase: YLCouponDetailUseCase,
        private val reviewUseCase: ReviewUseCase,
        private val router: Router,
        private val couponManager: YLCouponManager,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T =
            YLCouponDetailViewModel(application, couponUseCase, reviewUseCase, router, couponManager) as T
    }

    companion object {
        /**
         * Request code matched in onActivityResult.
         */
        private const val REQUEST_QR = 3
        private const val QR_READER = "li.yapp.sdk.features.barcode.presentation.view.YLBarcodeReaderActivity"
    }
}
