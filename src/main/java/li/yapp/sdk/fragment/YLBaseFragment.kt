/*
 * The shared base of the app's screens: onCreate reads the link, requestObservable runs one
 * request at a time, and reloadData, the progress helpers and the reload snackbar work on top of
 * it. Assigning requestObservable always disposes the request it held before and subscribes the
 * new one, so each screen's load goes through that setter.
 */
package li.yapp.sdk.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import li.yapp.sdk.R
import li.yapp.sdk.core.presentation.extension.hideProgressDialog
import li.yapp.sdk.core.presentation.extension.makeSnackbar
import li.yapp.sdk.core.presentation.extension.showProgressDialog
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.rx.request.RequestObservable
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.activity.YLFragmentActivity

/**
 * The base of the app's screens. Its link comes as the "link" argument (a YLLink as JSON).
 */
open class YLBaseFragment : Fragment() {

    /**
     * Set only in onCreate from the "link" argument; a fragment created without that argument
     * leaves it uninitialized, and reading it then throws.
     */
    lateinit var tabbarLink: YLLink

    open var navigationTitle: String? = null

    // Setting a request starts it, after stopping the previous one.
    var requestObservable: RequestObservable? = null
        set(value) {
            // Disposing first keeps two requests from delivering to the same screen; when the same
            // instance is assigned again, it is disposed and then subscribed anew.
            field?.dispose()
            field = value
            // Subscribes with requireContext(), so the property must be set while the fragment is
            // attached, or it throws.
            value?.subscribe(requireContext())
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("link")?.let {
            tabbarLink = YLGsonUtil.gson().fromJson(it, YLLink::class.java)
        }
    }

    override fun onDestroy() {
        // Stops a request still in flight so its consumers do not run on a destroyed screen.
        requestObservable?.dispose()
        super.onDestroy()
    }

    // Runs the current request again.
    open fun reloadData() {
        // Assigning the held request to itself runs the setter, which disposes it and subscribes
        // it again; with no request nothing happens.
        requestObservable?.let { requestObservable = it }
    }

    fun showProgressDialog() {
        (activity as? YLFragmentActivity)?.showProgressDialog()
    }

    fun hideProgressDialog() {
        (activity as? YLFragmentActivity)?.hideProgressDialog()
    }

    fun showReloadDataErrorSnackbar() {
        // Without a view, for example after onDestroyView, there is nowhere to anchor a snackbar,
        // so nothing is shown.
        val view = view ?: return
        requireActivity().makeSnackbar(view, getString(R.string.reload_data_error))
            .setAction(R.string.reload) { reloadData() }
            .show()
    }
}
