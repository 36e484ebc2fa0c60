package li.yapp.sdk.features.form2.presentation.view

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a string resource when run (posted with a delay): type SNACKBAR on the fragment's view,
 * any other type as a toast. A fragment without a view or activity by then shows nothing.
 */
class DelayedMessageRunnable(val fragment: Fragment, val message: Int, val type: Int) : Runnable {

    override fun run() {
        val context = fragment.context ?: return
        if (type == SNACKBAR) {
            fragment.view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val SNACKBAR = 2
    }
}
