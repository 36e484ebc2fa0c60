/*
 * Activity helpers: a snackbar that shows for the long duration, and one non-cancelable progress
 * dialog. The dialog lives in YLFragmentActivity.progressDialog, so showing it and hiding it must
 * go through that field.
 */
package li.yapp.sdk.core.presentation.extension

import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import com.google.android.material.snackbar.Snackbar
import li.yapp.sdk.view.activity.YLFragmentActivity

fun Activity.makeSnackbar(view: View, text: String): Snackbar =
    Snackbar.make(view, text, Snackbar.LENGTH_LONG)

fun YLFragmentActivity.showProgressDialog() {
    // If a dialog is already up, the call does nothing, so one hide call is enough.
    if (progressDialog == null) {
        progressDialog = ProgressDialog(this).apply {
            setCancelable(false)
            show()
        }
    }
}

/**
 * With no dialog up, the call only leaves the field null.
 */
fun YLFragmentActivity.hideProgressDialog() {
    progressDialog?.dismiss()
    progressDialog = null
}
