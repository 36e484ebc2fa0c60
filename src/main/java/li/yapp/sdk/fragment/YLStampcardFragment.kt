/*
 * The screen starts by loading the card through one RequestObservable2 whose consumer is replaced
 * before each load, so each response is handled together with whether it follows a scan. A scan
 * result from onActivityResult is posted as a form to the card's link on an IO thread. A success
 * reloads the card as a stamp-added update while the wait dialog stays up; a failure hides the
 * dialog and shows an error. The handler and the view fields live only between onViewCreated and
 * onDestroyView, and work posted through the handler is dropped when the view goes away.
 */
package li.yapp.sdk.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.EntryPoints
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.R
import li.yapp.sdk.core.presentation.extension.SnackbarWarningTarget
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features.barcode.presentation.view.YLBarcodeReaderActivity
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.fragmented.YLStampcardJSON
import li.yapp.sdk.rx.request.RequestObservable2
import li.yapp.sdk.support.YLGlideSupport
import li.yapp.sdk.util.YLNetworkUtil
import li.yapp.sdk.view.activity.YLFragmentActivity
import okhttp3.FormBody
import okhttp3.Request
import org.joda.time.DateTime

/**
 * A stamp card: the card's stamps in a grid between a header and a footer that opens the scanner.
 * A scanned code is sent to the card's link; the card is then loaded again, and the new stamps
 * are shown with a dialog (and a snackbar when they bring a gift).
 */
class YLStampcardFragment : YLBaseFragment() {

    /**
     * Main-thread handler for StampcardRunnable posts; it is null while there is no view, so later
     * posts do nothing.
     */
    var handler: Handler? = null
    var feedTitle: String = ""
    var feedId: String = ""
    var headerLayout: ViewGroup? = null
    var footerLayout: ViewGroup? = null
    var gridView: GridView? = null
    var adapter: MyAdapter? = null
    /**
     * Kept by the fragment for the response handling that compares updates, which this class only
     * stores.
     */
    var lastEntries: List<YLStampcardJSON.Entry> = ArrayList()
    /**
     * Entries whose stamps carry a link; when it is non-empty the gift snackbar follows the stamp
     * dialog, and the last one is offered.
     */
    var urlLinkEntries: MutableList<YLStampcardJSON.Entry> = ArrayList()
    var hasUrlLinkOnLastEntry = false
    // A query opened with the card's link after the next update.
    var pendingQuery: String? = null

    /**
     * Built once per view with no success consumer; load() sets one before each subscription.
     */
    private var request: RequestObservable2? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_stampcard, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handler = Handler(Looper.getMainLooper())
        headerLayout = view.findViewById(R.id.header)
        footerLayout = view.findViewById(R.id.footer)
        gridView = view.findViewById(R.id.grid)
        adapter = MyAdapter(this).also { gridView?.adapter = it }
        // The error path also hides the wait dialog that addStamp may have left showing, then
        // offers a reload.
        request = RequestObservable2(tabbarLink._href, YLStampcardJSON::class.java, null, Consumer {
            hideProgressDialog()
            showReloadDataErrorSnackbar()
        })
        // The first load is a plain update, not one that follows a scan.
        load(false)
    }

    override fun onDestroyView() {
        // Drops queued StampcardRunnables so none run against views that are about to be cleared.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        headerLayout = null
        footerLayout = null
        gridView = null
        adapter = null
        super.onDestroyView()
    }

    private fun load(isStampAdded: Boolean) {
        request?.let {
            // A fresh consumer for each load carries the online state at that moment and whether
            // the load follows an added stamp.
            it.consumer = StampcardResponseConsumer(this, YLNetworkUtil.isOnline(requireContext()), isStampAdded)
            // Going through the base setter disposes the previous subscription of this same
            // request and subscribes it again.
            requestObservable = it
        }
    }

    /**
     * A reload from the snackbar is always a plain update, never a stamp-added one.
     */
    override fun reloadData() = load(false)

    fun showNetworkWarningSnackbar(target: SnackbarWarningTarget) {
        if (target == SnackbarWarningTarget.CHILD_FRAGMENT) {
            // Only the CHILD_FRAGMENT target is handled here; any other target shows nothing.
            view?.let { Snackbar.make(it, R.string.network_warning, Snackbar.LENGTH_LONG).show() }
        }
    }

    // The scanner's result (request code 2) is a stamp code.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan, another request code, or a result without the extra does nothing.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra(YLBarcodeReaderActivity.EXTRA_RESULT)?.let { addStamp(it) }
        }
    }

    // Sends the code to the card; the card reloads as a stamp-added update while the wait dialog shows.
    private fun addStamp(code: String) {
        // The app's shared OkHttp client, taken from the Hilt entry point.
        val client = EntryPoints.get(requireContext().applicationContext, YLAppModule.AppEntryPoint::class.java).okHttpClient().get()
        // The scanned code goes in a form field named "code", posted to the same href the card is
        // loaded from.
        val post = Request.Builder().url(tabbarLink._href).post(FormBody.Builder().add("code", code).build()).build()
        showProgressDialog()
        // The call blocks, so it runs on the IO scheduler; use closes the response, and the result
        // is whether the status was 2xx. For example, 200 leads to load(true), 400 to the
        // add-error snackbar, and a thrown network error to the error branch.
        Single.fromCallable { client.newCall(post).execute().use { it.isSuccessful } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ added ->
                if (added) {
                    // The wait dialog stays up through the reload; makeRootFragmentBox is what
                    // hides it.
                    load(true)
                } else {
                    hideProgressDialog()
                    view?.let { Snackbar.make(it, R.string.message_stampcard_add_error, Snackbar.LENGTH_LONG).show() }
                }
            }, {
                hideProgressDialog()
                showReloadDataErrorSnackbar()
            })
    }

    /**
     * True only while the host is a YLFragmentActivity holding a progress dialog; any other host
     * gives false.
     */
    fun existsWaitDialog(): Boolean = (activity as? YLFragmentActivity)?.progressDialog != null

    fun openUrl(activity: Activity?, url: String) {
        // Wrapping the url in a fake entry sends it through the normal redirect routing. A null
        // activity does nothing.
        activity?.let { YLRedirectConfig.from(it).fakeEntry(url).redirect() }
    }

    // Replaces the wait dialog with the stamp dialog.
    fun makeRootFragmentBox() {
        hideProgressDialog()
        // Posting rather than running it directly lets the dialog close first; once the view is
        // gone the handler is null and nothing is posted.
        handler?.post(StampcardRunnable(this, StampcardRunnable.TYPE_STAMP_CHANGE_ANIMATION))
    }

    fun showStampGetSuccessDialog(animated: Boolean) {
        val activity = activity ?: return
        adapter?.apply {
            // Set before notifyDataSetChanged so that the redrawn cells fade their new stamps in.
            this.animated = animated
            notifyDataSetChanged()
        }
        AlertDialog.Builder(activity)
            .setMessage(R.string.message_stampcard_get_stamp)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                // The gift snackbar comes only after the stamp dialog is dismissed, and only when
                // some changed entry has a link.
                if (urlLinkEntries.isNotEmpty()) handler?.post(StampcardRunnable(this, StampcardRunnable.TYPE_SHOW_SNACK))
            }
            .show()
    }

    // Offers the gift of the last changed stamp that has a link.
    fun showAcquiringGiftSnackBar() {
        val view = view ?: return
        // With no view or no linked entry there is nothing to offer.
        val entry = urlLinkEntries.lastOrNull() ?: return
        Snackbar.make(view, R.string.message_stampcard_gift, Snackbar.LENGTH_LONG)
            .setAction(R.string.message_stampcard_open_gift) { YLRedirectConfig.from(this).entry(entry).redirect() }
            .show()
    }

    /**
     * The stamp slots. Slots from acquiredCount on that have a stamp are the new ones: they fade in
     * while animated is set. updatedAt keys the stamp images, so an update loads them again.
     */
    class MyAdapter(val fragment: YLStampcardFragment) : BaseAdapter() {
        /**
         * Replaced only through setListItems; the caller must call notifyDataSetChanged for the
         * grid to redraw.
         */
        var listItems: List<YLStampcardJSON.Entry> = ArrayList()
            private set
        /**
         * The first new slot index. With acquiredCount 3 and five slots, only slots 3 and 4 can
         * fade in.
         */
        var acquiredCount = 0
        var animated = false
        var updatedAt: DateTime = DateTime()

        fun setListItems(items: List<YLStampcardJSON.Entry>) {
            listItems = items
        }

        override fun getCount() = listItems.size

        override fun getItem(position: Int) = listItems[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val context = parent.context
            // Recycled cells are reused only when they are FrameLayouts. A new cell puts the stamp
            // image at child 0, 80dp high (160 px at density 2), and the title at child 1; the
            // getChildAt calls below depend on that order.
            val cell = convertView as? FrameLayout ?: FrameLayout(context).apply {
                addView(ImageView(context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (80 * resources.displayMetrics.density).toInt()))
                addView(TextView(context))
            }
            val entry = listItems[position]
            (cell.getChildAt(1) as TextView).text = entry.title
            val stamp = cell.getChildAt(0) as ImageView
            // Clears any stamp left from the recycled cell, so an entry that fails the image
            // filter shows an empty slot.
            stamp.setImageDrawable(null)
            if (StampcardPredicate.imageEntryFilter.apply(entry)) {
                YLGlideSupport.with(fragment).fitCenter(entry.image.stamp.src, stamp, updatedAt, false)
                // When not animated, no fade is set up and the cell keeps the alpha it already
                // has.
                if (animated && position >= acquiredCount) {
                    stamp.alpha = 0f
                    stamp.animate().alpha(1f).setDuration(500)
                }
            }
            // A null listener clears the one that a recycled cell may still hold when this entry
            // has no url link.
            cell.setOnClickListener(
                if (entry.urlLink.isNullOrEmpty()) null
                else StampcardClickListener(entry, this, StampcardClickListener.TARGET_MAIN)
            )
            return cell
        }
    }
}
