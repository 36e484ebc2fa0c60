/*
 * Wraps the two Retrofit calls as Observables that run the request synchronously on the
 * subscribing thread, so callers must subscribe off the main thread. UUIDManager keeps the UUID
 * that the repository sends as a header.
 */
package li.yapp.sdk.repository.activity

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Observable
import java.util.UUID
import javax.inject.Inject
import li.yapp.sdk.model.api.YLBigBangService
import li.yapp.sdk.model.gson.fragmented.YLBigBangJSON
import li.yapp.sdk.model.gson.fragmented.YLBootstrapJSON
import retrofit2.HttpException

/** The server's device id and start settings. */
class YLBigBangRemoteDataSource @Inject internal constructor(private val service: YLBigBangService, val uuidManager: UUIDManager) {

    fun requestApplicationDeviceId(headers: Map<String, String>): Observable<YLBigBangJSON> =
        Observable.fromCallable { service.requestApplicationDeviceId(headers).execute().let { it.body() ?: throw HttpException(it) } }

    fun requestBootstrap(): Observable<YLBootstrapJSON> =
        Observable.fromCallable { service.requestBootstrap().execute().let { it.body() ?: throw HttpException(it) } }

    /** This installation's UUID, kept on the device; a new one replaces it when asked to renew. */
    class UUIDManager @Inject constructor(@ApplicationContext context: Context) {
        private val preferences = context.getSharedPreferences("YLUUIDManager", Context.MODE_PRIVATE)

        fun getUUID(renew: Boolean): String {
            val saved = preferences.getString(UUID_KEY, null)
            // A stored UUID is reused unless renew is set; otherwise a fresh random one is saved
            // with apply, asynchronously, and returned at once.
            if (saved != null && !renew) return saved
            return UUID.randomUUID().toString().also { preferences.edit().putString(UUID_KEY, it).apply() }
        }

        companion object {
            private const val UUID_KEY = "uuid"
        }
    }
}
