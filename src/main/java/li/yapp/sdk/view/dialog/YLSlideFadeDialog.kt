package li.yapp.sdk.view.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

// A dialog that fades in and out (app.misc.callbacks.DeferredTask kind 14 dismisses it after
// its time).
class YLSlideFadeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { window?.setWindowAnimations(android.R.style.Animation_Toast) }
}
