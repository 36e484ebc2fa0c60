package li.yapp.sdk.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.billing.PurchaseFlow
import app.callback.PurchaseResultConsumer
import app.callback.RedirectConsumer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.R
import li.yapp.sdk.model.gson.fragmented.YLPurchaseJSON
import li.yapp.sdk.rx.request.RequestObservable
import li.yapp.sdk.support.YLBillingClient
import tasks.TaskRunnable

/**
 * The purchase screen of the product that its link's document names. Its buttons run
 * app.billing.PurchaseFlow: a subscription leads to the first contributor's uri, a bought or
 * restored product loads the screen again, and a flow that fails ends in the purchase error alert.
 */
class YLPurchaseFragment : YLBaseFragment() {

    val client by lazy { YLBillingClient(requireActivity()) }

    private var feed = YLPurchaseJSON.Feed()
    private var title: TextView? = null
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = TextView(requireContext())
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(button(R.string.purchase_subscribe, 0))
            addView(button(R.string.purchase_buy, 1))
            addView(button(R.string.purchase_restore, 2))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestObservable = RequestObservable(tabbarLink._href, YLPurchaseJSON::class.java,
            Consumer { feed = (it as YLPurchaseJSON).feed; title?.text = feed.title },
            Consumer { showReloadDataErrorSnackbar() })
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    // The flow of mode (0 subscribe, 1 buy, 2 restore) blocks while it waits for the store, so it
    // runs off the main thread.
    private fun button(text: Int, mode: Int) = Button(requireContext()).apply {
        setText(text)
        setOnClickListener {
            val activity = requireActivity()
            showProgressDialog()
            disposable = Single.create(PurchaseFlow(client, feed.id, mode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hideProgressDialog(); result(mode).accept(it) }, { TaskRunnable(activity, activity, 11).run() })
        }
    }

    // Where the result of a flow that passed the purchase check leads: a subscription to the first
    // contributor's uri, a bought or restored product to this screen loaded again; any other result
    // shows the flow's error.
    fun result(mode: Int): Consumer<in YLBillingClient.YLPurchaseResult> = when (mode) {
        0 -> RedirectConsumer(requireActivity(), feed.id, feed.contributor, alert(R.string.in_app_billing_purchase_error_message), 0)
        else -> PurchaseResultConsumer(false, requireActivity(), feed.id, Handler(Looper.getMainLooper()), Runnable { reloadData() },
            alert(if (mode == 1) R.string.in_app_billing_purchase_error_message else R.string.in_app_billing_restore_error_message))
    }

    private fun alert(message: Int) = AlertDialog.Builder(requireActivity()).setMessage(message).setPositiveButton("OK", null)
}
