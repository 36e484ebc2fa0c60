/*
 * Runs a delayed stampcard action chosen by type. It casts target to the fragment for the root
 * dialog, stamp-animation and gift-snackbar cases, and to a View otherwise, which it re-enables
 * after a click listener disabled it.
 */
package li.yapp.sdk.fragment

import android.view.View

class StampcardRunnable(val target: Any, val type: Int) : Runnable {

    /**
     * target must be a YLStampcardFragment for types 0 to 2 and a View for any other type, or run
     * throws ClassCastException.
     */
    override fun run() {
        when (type) {
            TYPE_ROOT_DIALOG_BOX -> (target as YLStampcardFragment)
                .makeRootFragmentBox()

            TYPE_STAMP_CHANGE_ANIMATION -> (target as YLStampcardFragment)
                .showStampGetSuccessDialog(true)

            TYPE_SHOW_SNACK -> (target as YLStampcardFragment)
                .showAcquiringGiftSnackBar()

            // TYPE_ENABLE_VIEW and any other type re-enable the target view
            else -> (target as View)
                .also { it.isEnabled = true }
        }
    }

    companion object {
        const val TYPE_ROOT_DIALOG_BOX = 0
        const val TYPE_STAMP_CHANGE_ANIMATION = 1
        const val TYPE_SHOW_SNACK = 2
        const val TYPE_ENABLE_VIEW = 3
    }
}
