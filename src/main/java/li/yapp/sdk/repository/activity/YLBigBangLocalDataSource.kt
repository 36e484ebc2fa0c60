/*
 * Keeps the device id in a private "YLBigBang" preferences file under a key per package name, plus
 * a karte id. The read is wrapped in a deferred Observable and the saves in Completables built
 * from MultiCallback, so storage is touched only on subscribe.
 */
package li.yapp.sdk.repository.activity

import app.dispatch.MultiCallback
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject
import li.yapp.sdk.model.gson.fragmented.YLBigBangJSON
import li.yapp.sdk.model.gson.fragmented.YLBootstrapJSON
import li.yapp.sdk.model.gson.fragmented.YLFederation

/** The device id and federation ids kept on the device, per app SKU. */
class YLBigBangLocalDataSource @Inject constructor(val preferences: Preferences) {

    fun requestApplicationDeviceId(): Observable<YLBigBangJSON> = Observable.fromCallable {
        // A missing id yields an empty adid rather than an error; an exception thrown here reaches
        // subscribers as onError.
        YLBigBangJSON(preferences.getADID(preferences.sku ?: throw NullPointerException("sku")) ?: "")
    }

    fun saveApplicationDeviceId(json: YLBigBangJSON): Completable = Completable.create(MultiCallback(this, json, 0))

    fun saveBootstrap(json: YLBootstrapJSON): Completable = Completable.create(MultiCallback(json, this, 10))

    class Preferences @Inject constructor(@ApplicationContext private val context: Context) {
        private val preferences = context.getSharedPreferences("YLBigBang", Context.MODE_PRIVATE)

        /** The app's SKU: its package. */
        val sku: String?
            get() = context.packageName

        var karteId: String?
            get() = preferences.getString("karteId", null)
            set(value) = preferences.edit().putString("karteId", value).apply()

        // The key is "adid_" plus the SKU, so each package keeps its own id.
        fun getADID(sku: String): String? = preferences.getString("adid_$sku", null)

        fun setADID(sku: String, adid: String) = preferences.edit().putString("adid_$sku", adid).apply()
    }
}
