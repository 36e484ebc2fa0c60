/*
 * Checks that YLBigBangRepository gets an application device id from StubServer for the current
 * UUID. It keeps that id in preferences, so a second request does not reach the server. After the
 * preferences are cleared, it gets a new id under a new UUID. Each test builds a fresh repository
 * from a remote data source over StubServer and a local data source over the app's preferences.
 */
package li.yapp.sdk.repository.activity

import li.yapp.sdk.di.YLCouponModule
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class YLBigBangRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun repository(): YLBigBangRepository {
        // StubServer.start() gives the base URL as a string, and toHttpUrl parses it, throwing on
        // a malformed URL.
        val service = YLCouponModule.bigBangService({ OkHttpClient() }, StubServer.start().toHttpUrl())
        return YLBigBangRepository(
            YLBigBangRemoteDataSource(service, YLBigBangRemoteDataSource.UUIDManager(app)),
            YLBigBangLocalDataSource(YLBigBangLocalDataSource.Preferences(app)),
        )
    }

    @Test
    fun deviceIdIsKeptAndAKnownUuidIsRenewedOnceOn409() {
        val repository = repository()
        // The UUID is read before any request, so it can later be compared with the one the
        // manager holds after the 409.
        val uuid = repository.remoteDataSource.uuidManager.getUUID(false)
        val first = repository.requestApplicationDeviceId().blockingFirst().adid
        assertEquals(first, StubServer.deviceIds[uuid])
        // kept on the device: asked again, the server is not called
        val count = StubServer.deviceIds.size
        assertEquals(first, repository.requestApplicationDeviceId().blockingFirst().adid)
        // StubServer.deviceIds grows with each id it issues, so an unchanged size shows the second
        // answer came from the device.
        assertEquals(count, StubServer.deviceIds.size)
        // without the kept id, the same UUID is known to the server (409): a new UUID gets a new id
        app.getSharedPreferences("YLBigBang", 0).edit().clear().commit()
        val second = repository.requestApplicationDeviceId().blockingFirst().adid
        assertNotEquals(first, second)
        // The UUID manager now holds a UUID different from the one read at the start.
        assertNotEquals(uuid, repository.remoteDataSource.uuidManager.getUUID(false))
        assertEquals(second, repository.localDataSource.preferences.getADID(app.packageName))
    }
}
