/*
 * Connects the app to the Tangerine beacon receiver. setup parses three integer IDs from string
 * resources and checks location, phone, storage and, on S or later, Bluetooth permissions, plus
 * background location on Q or later. It then either builds the receiver or shows a permission
 * dialog, and onRequestPermissionsResult carries that flow on after the system prompt.
 * setupTangerine configures the receiver with those IDs, swaps in a new
 * GooglePlayServiceLocationManager and starts scanning, which is gated on the cached permission
 * flags. The member ID follows a YLDefaultManager listener, an optional in-store menu button
 * follows a broadcast, and release tears all of this down.
 */
package li.yapp.tangerine

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType
import io.tangerine.beaconreceiver.android.sdk.application.HandsetId
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent

import app.clicklistener.ActivityClickListener

import java.lang.ref.SoftReference
import java.util.HashMap

import li.yapp.appA5980A19.R
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.config.YLDefaultManager
import li.yapp.sdk.helper.YLPermissionHelper
import li.yapp.sdk.support.YLTangerine

open class YLTangerineModule: YLTangerine() {

    /**
     * Cached permission state, set only by setup and onRequestPermissionsResult and read instead
     * of asking the system again.
     */
    private var hasBasePermissions = false
    private var hasBackgroundPermission = false

    /**
     * Below Q the background flag is ignored; on Q or later with base granted but background
     * missing, this returns false and nothing scans.
     */
    private fun hasRequiredPermissions(): Boolean {
        return hasBasePermissions && (!isAndroidQOrLater || hasBackgroundPermission)
    }

    /**
     * These stay 0 until setup parses the resource strings; setupTangerine passes whatever values
     * are held to initialize.
     */
    private var applicationId = 0
    private var developerId = 0
    private var serviceId = 0

    /**
     * Forwards only ExternalMemberId changes with a non-null value, and does nothing while no
     * receiver exists.
     */
    private val externalMemberIdUpdateListener : YLDefaultManager.ValueUpdateListener = object : YLDefaultManager.ValueUpdateListener {
        override fun onValueUpdate(item: YLDefaultManager.Item, value: String?) {
            if (item == YLDefaultManager.Item.ExternalMemberId) {
                value?.let {
                    beaconReceiver?.setAppUserID(it)
                }
            }
        }
    }

    /**
     * Returns true only when all three resource strings parse as Int, so a value such as "abc" in
     * any one of them disables Tangerine.
     */
    override fun useTangerine(application: Application): Boolean {
        return application.run {
            val applicationId = getString(R.string.tangerine_application_id)   // for Tangerine
            val developerId = getString(R.string.tangerine_developer_id)       // for Tangerine
            val serviceId = getString(R.string.tangerine_service_id)           // for Tangerine
            return@run applicationId.toIntOrNull() != null && developerId.toIntOrNull() != null && serviceId.toIntOrNull() != null
        }
    }

    override fun setup(activity: FragmentActivity) {
        activity.run {
            val applicationId = getString(R.string.tangerine_application_id)   // for Tangerine
            val developerId = getString(R.string.tangerine_developer_id)       // for Tangerine
            val serviceId = getString(R.string.tangerine_service_id)           // for Tangerine

            // Any ID that does not parse ends only this run block, skipping the permission checks
            // and setup.
            applicationId.toIntOrNull() ?: return@run
            developerId.toIntOrNull() ?: return@run
            serviceId.toIntOrNull() ?: return@run

            this@YLTangerineModule.applicationId = applicationId.toInt()
            this@YLTangerineModule.developerId = developerId.toInt()
            this@YLTangerineModule.serviceId = serviceId.toInt()

            // パーミッションチェック
            hasBasePermissions = YLPermissionHelper.hasPermissions(activity, requiredPermissions)
            // Checked only on Q or later; on older versions the flag stays false and
            // hasRequiredPermissions disregards it.
            if (isAndroidQOrLater) {
                hasBackgroundPermission = YLPermissionHelper.hasPermissions(activity, backgroundPermissions)
            }
            when {
                // すべてのパーミッションが付与されているとき
                hasRequiredPermissions() -> setupTangerine(activity)
                // 許可ダイアログ表示
                YLPermissionHelper.isShouldRequestPermission(activity, requiredPermissions) -> {
                    // Reached when some permission is missing and the helper reports that the base
                    // set should be requested; the dialog's listener carries code 2.
                    YLPermissionHelper.showMessageDialog(
                        activity,
                        supportFragmentManager,
                        getString(R.string.notification),
                        getString(li.yapp.sdk.R.string.explain_permission_tangerine),
                        ActivityClickListener(activity, 2)
                    )
                }
                // 一部権限だけ許可されていて特定のAndroidバージョンのとき
                 isAndroidQOrLater && hasBasePermissions -> {
                    // Base permissions are held but background location is missing: the dialog
                    // with code 3 appears only if the helper says to ask, otherwise setup ends
                    // without a receiver. If no branch matches, nothing is shown at all.
                    if (!YLPermissionHelper.isShouldRequestPermission(activity, backgroundPermissions))
                        return@run
                    YLPermissionHelper.showMessageDialog(
                        activity,
                        supportFragmentManager,
                        getString(R.string.notification),
                        getString(li.yapp.sdk.R.string.explain_permission_tangerine),
                        ActivityClickListener(activity, 3)
                    )
                }
            }
        }
        // Sits outside the run block, so it runs even after an early return for unparsable IDs or
        // missing permissions, and again on each setup call.
        YLDefaultManager.getInstance(activity).valueUpdateListeners.add(externalMemberIdUpdateListener)
    }

    fun setupTangerine(activity: FragmentActivity) {
        // The apply block stores this receiver when it finishes configuring, and this assignment
        // then stores the same object again.
        beaconReceiver = BeaconReceiver.getInstance(
            activity,
            object : BeaconReceiverListener {
                override fun receiveNotificationParam(
                    beaconAreaEvent: BeaconAreaEvent?,
                    beaconActionDetail: BeaconActionDetail?,
                    beaconAction: BeaconAction?,
                    hashMap: HashMap<String, Any>?
                ) {
                }

                override fun tappedNotificationWithParam(
                    beaconAreaEvent: BeaconAreaEvent?,
                    beaconActionDetail: BeaconActionDetail?,
                    beaconAction: BeaconAction?,
                    hashMap: HashMap<String, Any>?
                ) {
                }

                override fun getURLSchemeinWebview(
                    beaconAreaEvent: BeaconAreaEvent?,
                    beaconActionDetail: BeaconActionDetail?,
                    beaconAction: BeaconAction?,
                    hashMap: HashMap<String, Any>?,
                    str: String?
                ) {
                }

                override fun onError(errorType: ErrorType?, str: String?) {
                    // Only a NetworkAuth error with this exact message shows the Bluetooth toast;
                    // a null errorType gives a null name, which never matches, and every other
                    // error is dropped.
                    if(ErrorType.NetworkAuth.name.equals(errorType?.name) && "Bluetooth is not available." == str){
                        Toast.makeText(activity, li.yapp.sdk.R.string.bluetooth_not_enable, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onEnterAction(hashMap: HashMap<String, Any>?, i: Int) {
                }

                override fun onExitAction(hashMap: HashMap<String, Any>?, i: Int) {
                }
            }
        ).apply {
            handsetIdMode = HandsetId.Type.Guid
            initialize(
                applicationId,
                developerId,
                serviceId,
                true,
                true
            )
            isDebugEnable = (activity.application as? YLApplication)?.isDebuggable ?: false
            // also runs before setLocationManager receives the new manager, which has already
            // started connecting in its constructor.
            setLocationManager(GooglePlayServiceLocationManager(activity).also {
                // The manager it replaces is read no more, so that one's client is disconnected.
                playServiceLocationManager?.disconnect()
                playServiceLocationManager = it
            })
            notifyIcon = R.drawable.notification_small
            iconImage = li.yapp.sdk.R.drawable.ic_launcher

            // MemberIDを設定
            YLDefaultManager.getInstance(activity).externalMemberId.let {
                // The stored member ID is pushed only when it differs from the receiver's current
                // appUserId.
                if (appUserId != it)
                    setAppUserID(it)
            }
            beaconReceiver = this
        }
        // setupTangerine checks no permissions itself; scanning begins only if the cached flags
        // already allow it.
        startScanning()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                startScanning()
            }
        }
    }

    override fun onRequestPermissionsResult(
        activity: FragmentActivity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Only YLPermissionHelper.REQUEST_CODE is handled. Setup is skipped if permissions were
            // already complete.
            YLPermissionHelper.REQUEST_CODE -> {
                if (hasRequiredPermissions())
                    return
                // Granting sets the base flag; on Q or later background location is checked next,
                // and if it is still missing it is requested instead of starting setup.
                if (YLPermissionHelper.isGranted(grantResults)) {
                    hasBasePermissions = true
                    if (isAndroidQOrLater) {
                        hasBackgroundPermission = YLPermissionHelper.hasPermissions(activity, backgroundPermissions)
                        if (hasBackgroundPermission) {
                            setupTangerine(activity)
                        }
                        else {
                            YLPermissionHelper.requestPermissions(activity, backgroundPermissions, true)
                        }
                    }
                    else {
                        setupTangerine(activity)
                    }
                }
                else {
                    // Any denial shows the not-found dialog with listener codes 1 and 0, and the
                    // flags keep their earlier values.
                    YLPermissionHelper.showMessageDialog(
                        activity,
                        activity.supportFragmentManager,
                        activity.getString(R.string.notification),
                        activity.getString(li.yapp.sdk.R.string.not_found_permission_tangerine),
                        ActivityClickListener(activity, 1),
                        ActivityClickListener(activity, 0)
                    )
                }
            }
        }
    }

    override fun startScanning() {
        if (hasRequiredPermissions()) {
            beaconReceiver?.startScanning()
        }
    }

    override fun release(application: Application) {
        // The member ID listener is removed first, so no update reaches the receiver while it is
        // being released.
        YLDefaultManager.getInstance(application).valueUpdateListeners.remove(externalMemberIdUpdateListener)
        beaconReceiver?.release()
        beaconReceiver = null
        playServiceLocationManager?.disconnect()
        playServiceLocationManager = null
        // Unregistering happens only once addCustomButton has run, since that is the only place
        // the broadcast receiver is registered.
        inStoreMenuButton?.let { application.unregisterReceiver(inStoreMenuReceiver) }
        inStoreMenuButton = null
    }

    private var beaconReceiver: BeaconReceiver? = null
    private var playServiceLocationManager: GooglePlayServiceLocationManager? = null
    /**
     * Held softly, so the view may be reclaimed; every reader goes through get() with a null
     * check.
     */
    private var inStoreMenuButton: SoftReference<View>? = null

    // The beacon library's InStoreMenu broadcast shows the button in a store and hides it after leaving.
    private val inStoreMenuReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra counts as false, so the button is hidden.
            inStoreMenuButton?.get()?.visibility = if (intent.getBooleanExtra("store_menu_visibility", false)) View.VISIBLE else View.GONE
        }
    }

    override fun addCustomButton(content: ViewGroup) {
        LayoutInflater.from(content.context).inflate(R.layout.in_store_menu_button, content, false).run {
            inStoreMenuButton = SoftReference(this)
            content.addView(this)
        }
        content.visibility = View.VISIBLE
        // Registered on the application context, so the receiver outlives the activity until
        // release unregisters it.
        content.context.applicationContext.registerReceiver(inStoreMenuReceiver, IntentFilter("io.tangerine.beaconreceiver.android.sdk.InStoreMenu"))
    }

    override fun setInStoreMenuBottomPadding(bottomPadding: Int) {
        // Sets the bottom padding and zeroes the other sides; does nothing if no button was added
        // or the view was reclaimed.
        inStoreMenuButton?.get()?.setPadding(0, 0, 0, bottomPadding)
    }

    companion object {
        /**
         * listOfNotNull drops the null entries, so below Android S the list holds five permissions
         * and on S or later seven.
         */
        internal val requiredPermissions = listOfNotNull(
            YLPermissionHelper.Permission.ACCESS_FINE_LOCATION,
            YLPermissionHelper.Permission.ACCESS_COARSE_LOCATION,
            YLPermissionHelper.Permission.READ_PHONE_STATE,
            YLPermissionHelper.Permission.READ_EXTERNAL_STORAGE,
            YLPermissionHelper.Permission.WRITE_EXTERNAL_STORAGE,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) YLPermissionHelper.Permission.BLUETOOTH_SCAN else null,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) YLPermissionHelper.Permission.BLUETOOTH_CONNECT else null
        )
        internal val backgroundPermissions = listOf(YLPermissionHelper.Permission.ACCESS_BACKGROUND_LOCATION)

        private val isAndroidQOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
