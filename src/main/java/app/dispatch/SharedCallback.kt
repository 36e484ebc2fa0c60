package app.dispatch

import android.util.Log
import io.reactivex.functions.Action

// The completion of a coupon favorite save: the switch already shows the new state, so it is
// only logged.
object SharedCallback {
    @JvmField
    val favoriteSaved = Action { Log.d("SharedCallback", "favorite saved") }
}
