package io.tangerine.beaconreceiver.android.sdk.barcode

import android.Manifest
import android.util.SparseArray
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import io.tangerine.beaconreceiver.android.sdk.RecordingListener
import io.tangerine.beaconreceiver.android.sdk.TestCloud
import io.tangerine.beaconreceiver.android.sdk.application.BarcodeReceiverListener
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BarcodeScanViewTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val results = mutableListOf<String>()
    private val listener = object : BarcodeReceiverListener {
        override fun onBarcodeDetected(barcode: String) { results += "detected $barcode" }
        override fun onBarcodeScanFailed(errorType: ErrorType, message: String) { results += "failed $errorType" }
    }

    private fun open(): BarcodeScanView {
        TestCloud.reset()
        BeaconReceiver.getInstance(activity, RecordingListener()).scanBarcode(listener)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return ShadowDialog.getShownDialogs().filterIsInstance<BarcodeScanView>().single()
    }

    @Test
    fun withoutCameraPermissionTheScanFails() {
        open()
        assertEquals("failed CameraPermission", results.last())
    }

    @Test
    fun firstDetectedBarcodeIsTheResult() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val view = open()
        view.onWindowFocusChangeListener.onWindowFocusChanged(true)
        // the camera frames reach the detector's processor; hand it one decoded code
        val camera = BarcodeScanView::class.java.getDeclaredField("mCameraSource").apply { isAccessible = true }.get(view)
        val detector = CameraSource::class.java.getDeclaredField("detector").apply { isAccessible = true }.get(camera) as Detector<*>
        @Suppress("UNCHECKED_CAST")
        val processor = Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
            .apply { isAccessible = true }.get(detector) as Detector.Processor<Barcode>
        processor.receiveDetections(Detector.Detections(SparseArray<Barcode>().apply { put(0, Barcode().apply { rawValue = "https://shop.example/c/1" }) }, null, true))
        assertEquals("detected https://shop.example/c/1", results.last())
    }
}
