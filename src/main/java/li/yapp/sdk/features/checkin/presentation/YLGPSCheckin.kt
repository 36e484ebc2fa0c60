/*
 * Runs one check-in for an activity. checkin reads the newest last-known location; without one it
 * shows the error dialog and sends nothing. Otherwise it shows the progress dialog, posts lat and
 * lng as a form to href on the io scheduler, parses the reply as YLGPSCheckinJSON and delivers
 * success or failure on the main thread to GPSCheckinConsumer instances. At the same time a
 * main-thread timer of TIMEOUT_SECONDS starts; onSendFinished disposes that timer and hides the
 * progress dialog. The check-in completion and shop selection listener fields are one shared
 * GPSCheckinListener.
 */
package li.yapp.sdk.features.checkin.presentation

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import checkin.GPSCheckinConsumer
import checkin.GPSCheckinListener
import dagger.hilt.EntryPoints
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import androidx.fragment.app.FragmentActivity
import li.yapp.sdk.R
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.core.presentation.extension.hideProgressDialog
import li.yapp.sdk.core.presentation.extension.showProgressDialog
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.model.gson.fragmented.YLGPSCheckinJSON
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.activity.YLFragmentActivity
import okhttp3.FormBody
import okhttp3.Request

/**
 * A GPS check-in: sends the device's last location to href, which answers with the shops near it;
 * the chosen shop's check-in dialog then leads to the shop's transition link. A request that takes
 * longer than TIMEOUT_SECONDS is cancelled.
 */
class YLGPSCheckin(val activity: FragmentActivity, private val href: String) {

    /**
     * Public, for the code that follows a check-in to a link.
     */
    val redirectHandler = Router()
    /**
     * One listener object, exposed below under both listener roles.
     */
    private val listener = GPSCheckinListener(this)
    val checkinCompletionListener = listener
    val shopEntrySelectedListener = listener

    /**
     * Public and settable, so the send can be disposed from outside.
     */
    var sendDisposable: Disposable? = null
    /**
     * Disposed in onSendFinished, so the timeout subscriber does not run once the send has
     * finished.
     */
    private var timeoutDisposable: Disposable? = null

    fun checkin() {
        val location = lastLocation()
        // Without a location no request is made and no progress dialog is shown.
        if (location == null) {
            handleError()
            return
        }
        // This class is not injected, so it reaches the app's singleton OkHttpClient through the
        // entry point.
        val client = EntryPoints.get(activity.applicationContext, YLAppModule.AppEntryPoint::class.java).okHttpClient().get()
        // Coordinates go as Double.toString text, such as "35.68".
        val body = FormBody.Builder()
            .add("lat", location.latitude.toString())
            .add("lng", location.longitude.toString())
            .build()
        (activity as? YLFragmentActivity)?.showProgressDialog()
        // fromCallable runs the blocking execute() on the io scheduler; use closes the response,
        // whatever happens.
        sendDisposable = Single.fromCallable {
            client.newCall(Request.Builder().url(href).post(body).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("check-in failed: " + response.code)
                // Parsed straight from the body's character stream; a non-2xx reply never gets
                // here, as the throw above sends the error, such as "check-in failed: 404", to the
                // error subscriber.
                YLGsonUtil.gson().fromJson(response.body!!.charStream(), YLGPSCheckinJSON::class.java)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GPSCheckinConsumer(this, 1), GPSCheckinConsumer(this, 2))
        // Runs side by side with the send; both subscribers get their values on the main thread.
        timeoutDisposable = Observable.timer(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GPSCheckinConsumer(this, 0))
    }

    // The newest last-known location of the enabled providers; null without one or without the permission.
    private fun lastLocation(): Location? = try {
        // A missing location permission throws SecurityException, caught below.
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are read. If gps has a fix at time 1000 and network at 2000, the
        // network fix wins; with no fixes maxByOrNull gives null.
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }

    /**
     * Shows the timeout message with only an OK button.
     */
    fun onTimeout() {
        showDialog(activity.getString(R.string.checkin_dialog_timeout), activity.getString(R.string.checkin_dialog_ok), null, null, null)
    }

    /**
     * Stops the timeout and hides the progress dialog; nothing happens if either is already gone.
     */
    fun onSendFinished() {
        timeoutDisposable?.dispose()
        (activity as? YLFragmentActivity)?.hideProgressDialog()
    }

    /**
     * The same dialog form as the timeout, with the check-in error text.
     */
    fun handleError() {
        showDialog(activity.getString(R.string.checkin_dialog_checkin_error), activity.getString(R.string.checkin_dialog_ok), null, null, null)
    }

    /**
     * The negative button is added only when negativeText is not null; a null listener means the
     * button just dismisses the dialog.
     */
    fun showDialog(
        message: String,
        positiveText: String,
        negativeText: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener?
    ) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positiveText, positiveListener)
            .apply { negativeText?.let { setNegativeButton(it, negativeListener) } }
            .show()
    }

    companion object {
        /**
         * 30 seconds before the timeout subscriber runs.
         */
        const val TIMEOUT_SECONDS = 30L
    }
}
