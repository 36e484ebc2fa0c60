package li.yapp.sdk.support

import android.app.Application
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

/**
 * What the app asks of the beacon (Tangerine) module: whether it is on, its setup with the
 * permission flow, scanning, release and the in-store menu button.
 */
abstract class YLTangerine {

    abstract fun useTangerine(application: Application): Boolean

    abstract fun setup(activity: FragmentActivity)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int)

    abstract fun onRequestPermissionsResult(
        activity: FragmentActivity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )

    abstract fun startScanning()

    abstract fun release(application: Application)

    abstract fun addCustomButton(content: ViewGroup)

    abstract fun setInStoreMenuBottomPadding(bottomPadding: Int)
}
