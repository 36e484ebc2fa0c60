package li.yapp.sdk.features.barcode.presentation.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import app.barcode.BarcodeHistorySaver
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.schedulers.Schedulers
import io.tangerine.beaconreceiver.android.sdk.application.BarcodeReceiverListener
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType
import io.tangerine.beaconreceiver.android.sdk.barcode.BarcodeScanView
import javax.inject.Inject
import li.yapp.sdk.features.barcode.data.YLBarcodeReaderHistoryLocalDataSource
import li.yapp.sdk.view.activity.YLFragmentActivity

/**
 * Scans one code with the camera (the beacon library's scan view), keeps it in the scan history
 * and returns it to the caller as EXTRA_RESULT. Closing the scanner returns no result.
 */
@AndroidEntryPoint(YLFragmentActivity::class)
class YLBarcodeReaderActivity : Hilt_YLBarcodeReaderActivity(), BarcodeReceiverListener {

    @Inject
    lateinit var dataSource: YLBarcodeReaderHistoryLocalDataSource

    private var scanView: BarcodeScanView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scanView = BarcodeScanView(this).apply {
            setListener(this@YLBarcodeReaderActivity)
            setOnDismissListener { finish() }
            show()
        }
    }

    override fun onDestroy() {
        scanView?.setOnDismissListener(null)
        scanView?.dismiss()
        super.onDestroy()
    }

    // Called on the camera's thread. The history groups codes by what they complete to: a web url or
    // text. Saves run one at a time, so a code scanned twice is kept once.
    override fun onBarcodeDetected(barcode: String) {
        val scheme = Uri.parse(barcode).scheme
        val completion = if (scheme == "http" || scheme == "https") COMPLETION_URL else COMPLETION_TEXT
        Schedulers.single().scheduleDirect(BarcodeHistorySaver(dataSource, completion, barcode))
        runOnUiThread {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, barcode))
            finish()
        }
    }

    override fun onBarcodeScanFailed(errorType: ErrorType, message: String) {
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object {
        const val EXTRA_RESULT = "result"
        const val COMPLETION_URL = "url"
        const val COMPLETION_TEXT = "text"
    }
}
