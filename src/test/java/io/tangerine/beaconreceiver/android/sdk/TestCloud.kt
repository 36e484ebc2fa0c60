package io.tangerine.beaconreceiver.android.sdk

import android.os.Looper
import beaconcloud.BeaconCloud
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverController
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** The beacon-cloud stand-in on a free local port, with the library's host setting pointed at it. */
object TestCloud {
    val cloud: BeaconCloud by lazy { BeaconCloud.start(0) }
    private val stored by lazy { HashMap(cloud.documents) }

    /**
     * Starts the cloud with fresh documents and forgets the BeaconReceiver of an earlier test. The host
     * is set each time, as a test class with its own sandbox (BarcodeScanViewTest) has its own cloud.
     */
    fun reset(): BeaconCloud {
        System.setProperty(BeaconReceiverService.HOST_PROPERTY, cloud.url())
        forgetReceiver()
        cloud.documents.putAll(stored)
        cloud.requests.clear()
        cloud.logs.clear()
        cloud.tokens.clear()
        cloud.profiles.clear()
        return cloud
    }

    /** Also lets the forgotten receiver's worker finish its loading, which would else reach a later test. */
    fun forgetReceiver() {
        val instance = BeaconReceiver::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(null) as BeaconReceiver?)?.let { receiver ->
            val worker = BeaconReceiverController::class.java.getDeclaredField("worker").apply { isAccessible = true }
            (worker.get(receiver) as ExecutorService).submit {}.get(10, TimeUnit.SECONDS)
        }
        instance.set(null, null)
    }

    /** Waits for the SDK's worker thread, running the main looper meanwhile. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

/** Records what the SDK tells the app. */
class RecordingListener : BeaconReceiverListener {
    val calls = java.util.concurrent.CopyOnWriteArrayList<String>()
    val details = java.util.concurrent.CopyOnWriteArrayList<BeaconActionDetail>()
    val params = java.util.concurrent.CopyOnWriteArrayList<HashMap<String, Any>>()

    override fun onEnterAction(data: HashMap<String, Any>?, notificationCount: Int) { calls += "enter $notificationCount" }
    override fun onExitAction(data: HashMap<String, Any>?, notificationCount: Int) { calls += "exit" }
    override fun onError(errorType: ErrorType?, message: String?) { calls += "error $errorType $message" }
    override fun receiveNotificationParam(event: BeaconAreaEvent?, detail: BeaconActionDetail?, action: BeaconAction?, params: HashMap<String, Any>?) {
        calls += "notify"; details += detail; this.params += params
    }
    override fun tappedNotificationWithParam(event: BeaconAreaEvent?, detail: BeaconActionDetail?, action: BeaconAction?, params: HashMap<String, Any>?) {
        calls += "tapped"; details += detail; this.params += params
    }
    override fun getURLSchemeinWebview(event: BeaconAreaEvent?, detail: BeaconActionDetail?, action: BeaconAction?, params: HashMap<String, Any>?, url: String?) {
        calls += "scheme $url"
    }
}
