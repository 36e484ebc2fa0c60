/*
 * Permission checks work on the Permission enum's manifest strings. requestPermissions always uses
 * REQUEST_CODE, so a result is matched by that code and checked with isGranted(grantResults).
 * MessageDialog keeps its title and message in arguments, but its listeners only in fields.
 */
package li.yapp.sdk.helper

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Runtime permissions: checks, requests (always with REQUEST_CODE) and the message dialog that
 * explains them.
 */
object YLPermissionHelper {

    /**
     * Every request made here uses this code, so results must be matched by it.
     */
    const val REQUEST_CODE = 10

    enum class Permission(val value: String) {
        ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        BLUETOOTH_SCAN(Manifest.permission.BLUETOOTH_SCAN),
        BLUETOOTH_CONNECT(Manifest.permission.BLUETOOTH_CONNECT),
        ACCESS_BACKGROUND_LOCATION(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    private fun isGranted(activity: Activity, permission: Permission) =
        ContextCompat.checkSelfPermission(activity, permission.value) == PackageManager.PERMISSION_GRANTED

    /**
     * An empty list counts as fully granted.
     */
    fun hasPermissions(activity: Activity, permissions: List<Permission>): Boolean =
        permissions.all { isGranted(activity, it) }

    /**
     * True while any of the permissions is still missing.
     */
    fun isShouldRequestPermission(activity: Activity, permissions: List<Permission>): Boolean =
        permissions.any { !isGranted(activity, it) }

    /**
     * An empty result array, which a cancelled request gives, counts as not granted.
     */
    fun isGranted(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /**
     * With onlyMissing, permissions already granted are left out of the request.
     */
    fun requestPermissions(activity: FragmentActivity, permissions: List<Permission>, onlyMissing: Boolean) {
        // With onlyMissing false, everything is requested again; with onlyMissing true and all
        // permissions held, an empty array is still sent.
        val requested = permissions.filter { !onlyMissing || !isGranted(activity, it) }.map { it.value }
        ActivityCompat.requestPermissions(activity, requested.toTypedArray(), REQUEST_CODE)
    }

    /**
     * An OK dialog; the listener runs when OK is pressed. With a cancelListener it also has a
     * cancel button, which runs that one.
     */
    fun showMessageDialog(
        activity: FragmentActivity,
        fragmentManager: FragmentManager,
        title: String,
        message: String,
        listener: View.OnClickListener? = null,
        cancelListener: View.OnClickListener? = null
    ) {
        MessageDialog().apply {
            // Title and message go in arguments so they survive recreation, which the listeners do
            // not.
            arguments = Bundle().apply {
                putString("title", title)
                putString("message", message)
            }
            this.listener = listener
            this.cancelListener = cancelListener
        }.show(fragmentManager, "YLPermissionHelper")
    }

    /**
     * The listener is not kept when the activity is recreated; OK then only closes the dialog.
     */
    class MessageDialog : DialogFragment() {
        var listener: View.OnClickListener? = null
        var cancelListener: View.OnClickListener? = null

        /**
         * The buttons get null listeners here and are wired in onShowListener, so each click runs
         * its listener and then dismisses.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .apply { if (cancelListener != null) setNegativeButton(android.R.string.cancel, null) }
                .create().apply {
                    setOnShowListener {
                        getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { button ->
                            listener?.onClick(button)
                            dismiss()
                        }
                        // The negative button is null when it was never added, hence the safe
                        // call.
                        getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener { button ->
                            cancelListener?.onClick(button)
                            dismiss()
                        }
                    }
                }
    }
}
