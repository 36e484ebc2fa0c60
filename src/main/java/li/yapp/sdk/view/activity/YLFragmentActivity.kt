package li.yapp.sdk.view.activity

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity

// The base of the app's screens: hosts their progress dialog.
open class YLFragmentActivity : AppCompatActivity() {
    var progressDialog: Dialog? = null
}
