/*
 * Tests the barcode scan dialog that BeaconReceiver.scanBarcode opens. Shadows let each test
 * choose whether Play services are available and whether the detector is operational. open resets
 * the cloud, sets both shadow values, starts a scan and returns the newest BarcodeScanView among
 * the shown dialogs. The listener records every outcome in results. detect reaches through
 * reflection into the camera source's detector and its processor, so codes arrive without camera
 * frames. Failures must be reported once and close the dialog, and a success closes it unless
 * repeat mode is on.
 */
package io.tangerine.beaconreceiver.android.sdk.barcode

import android.Manifest
import android.content.Context
import android.util.SparseArray
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import io.tangerine.beaconreceiver.android.sdk.RecordingListener
import io.tangerine.beaconreceiver.android.sdk.TestCloud
import io.tangerine.beaconreceiver.android.sdk.application.BarcodeReceiverListener
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/** Play services and the barcode detector of a device that has them; Robolectric has neither. */
@Implements(GoogleApiAvailability::class)
class ShadowPlayServices {
    /**
     * Answers availability checks with whatever result the test last set.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = result

    /**
     * Kept in the companion so open can set it before the view is built. It keeps its value across
     * tests, so open sets it on every call.
     */
    companion object { var result = ConnectionResult.SUCCESS }
}

@Implements(BarcodeDetector::class)
class ShadowBarcodeDetector {
    /**
     * Reports the operational flag the test chose, letting a test simulate a detector that cannot
     * run.
     */
    @Implementation
    fun isOperational(): Boolean = operational

    companion object { var operational = true }
}

/**
 * The Play services packages are instrumented so Robolectric applies these shadows to their
 * classes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowBarcodeDetector::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.vision"])
class BarcodeScanViewTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val results = mutableListOf<String>()
    private val listener = object : BarcodeReceiverListener {
        override fun onBarcodeDetected(barcode: String) { results += "detected $barcode" }
        override fun onBarcodeScanFailed(errorType: ErrorType, message: String) { results += "failed $errorType" }
    }

    private fun open(repeat: Boolean = false, playServices: Int = ConnectionResult.SUCCESS, operational: Boolean = true): BarcodeScanView {
        // Resetting also drops the earlier BeaconReceiver, so getInstance builds one bound to this
        // activity.
        TestCloud.reset()
        ShadowPlayServices.result = playServices
        ShadowBarcodeDetector.operational = operational
        BeaconReceiver.getInstance(activity, RecordingListener()).scanBarcode(repeat, true, listener)
        // Idling runs the posted work so the dialog is shown before it is searched for.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // last picks this call's dialog, since earlier opens in the same test left theirs in the
        // shown list.
        return ShadowDialog.getShownDialogs().filterIsInstance<BarcodeScanView>().last()
    }

    /**
     * Reads the private mCameraSource. It is null when the view kept no camera source.
     */
    private fun camera(view: BarcodeScanView) =
        BarcodeScanView::class.java.getDeclaredField("mCameraSource").apply { isAccessible = true }.get(view)

    // the camera frames reach the detector's processor; hand it one decoded code
    private fun detect(view: BarcodeScanView, code: String) {
        // The processor field is found by its type rather than its name. The cast assumes it
        // handles Barcode results.
        val detector = CameraSource::class.java.getDeclaredField("detector").apply { isAccessible = true }.get(camera(view)) as Detector<*>
        @Suppress("UNCHECKED_CAST")
        val processor = Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
            .apply { isAccessible = true }.get(detector) as Detector.Processor<Barcode>
        // One barcode at key 0 with only rawValue set is handed straight to the processor.
        processor.receiveDetections(Detector.Detections(SparseArray<Barcode>().apply { put(0, Barcode().apply { rawValue = code }) }, null, true))
    }

    @Test
    fun scanThatCannotStartFailsOnceAndCloses() {
        // Camera permission is not yet granted, but the reported failure is still Barcode, so the
        // services failure wins.
        var view = open(playServices = ConnectionResult.SERVICE_MISSING)
        assertEquals(listOf("failed Barcode"), results)
        assertFalse(view.isShowing)

        results.clear()
        // With services present but no camera permission, the failure is CameraPermission.
        view = open()
        assertEquals(listOf("failed CameraPermission"), results)
        assertFalse(view.isShowing)

        results.clear()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        view = open(operational = false)
        // Window focus is given by hand. With the detector not operational, this must fail with
        // Barcode and leave no camera source.
        view.onWindowFocusChangeListener.onWindowFocusChanged(true)
        assertEquals(listOf("failed Barcode"), results)
        assertFalse(view.isShowing)
        assertNull(camera(view))
    }

    @Test
    fun firstDetectedBarcodeIsTheResultAndRepeatModeReportsEachNewCode() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        var view = open()
        // In single mode, the first code is reported and the dialog closes.
        view.onWindowFocusChangeListener.onWindowFocusChanged(true)
        detect(view, "https://shop.example/c/1")
        assertEquals(listOf("detected https://shop.example/c/1"), results)
        assertFalse(view.isShowing)

        results.clear()
        // In repeat mode, two different codes are both reported and the dialog stays open.
        view = open(repeat = true)
        view.onWindowFocusChangeListener.onWindowFocusChanged(true)
        detect(view, "https://shop.example/c/1")
        detect(view, "https://shop.example/c/2")
        assertEquals(listOf("detected https://shop.example/c/1", "detected https://shop.example/c/2"), results)
        assertTrue(view.isShowing)
    }
}
