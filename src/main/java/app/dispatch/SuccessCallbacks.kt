package app.dispatch

import android.util.Log
import io.reactivex.functions.Action

// The completion of a save whose caller waits for nothing: it is logged.
object SuccessCallbacks {
    @JvmField
    val onSuccess = Action { Log.d("SuccessCallbacks", "saved") }
}
