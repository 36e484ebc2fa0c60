package app.callback

import android.content.DialogInterface
import li.yapp.sdk.model.YLRedirectConfig

// The OK of a redirect confirmation: opens link.
class RedirectDialogListener(private val config: YLRedirectConfig, private val link: String) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        config.fakeEntry(link).redirect()
    }
}
