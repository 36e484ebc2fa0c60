/*
 * Calls TGRHttpClient and TGRUrlConnection directly against the local BeaconCloud. Each test swaps
 * the cloud's documents to check how statuses, empty bodies and query values are handled. The host
 * and a token are set up as each test instance is created, so every test begins with one AuthApp
 * request already logged.
 */
package io.tangerine.beaconreceiver.android.sdk

import java.io.IOException
import java.net.URL
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TGRHttpClientTest {
    private val cloud = TestCloud.reset()
    private val client = TGRHttpClient().apply { host = cloud.url() }
    private val token = client.authApp(1, 1, 1, RuntimeEnvironment.getApplication()).accessToken

    /**
     * Reads one parameter of the last logged request and URL-decodes it, so a value must survive
     * encoding on the way out. For example, a "+" sent unencoded would decode here as a space and
     * fail the comparison.
     */
    private fun lastQueryValue(name: String) = URLDecoder.decode(cloud.requests.last().substringAfter("$name=").substringBefore("&"), "UTF-8")

    @Test
    fun storeListCountsStatus30002AsSuccessAndCalibrationFailureAsNone() {
        // Status 30002 on the store list is expected back as 200.
        cloud.documents["GetActionListApp"] = "{\"status\":\"30002\",\"statusMessage\":\"no change\"}"
        assertEquals("200", client.getGetActionListForStoreApp(token, "u", 1, 2).status)
        // A 404 calibration answer yields null instead of an exception.
        cloud.documents["GetRSSICalibrationApp"] = "{\"status\":\"404\",\"statusMessage\":\"unknown model\"}"
        assertNull(client.getRSSICalibration(token, "Pixel"))
    }

    @Test
    fun emptyBodyOrMissingStatusFailsLikeOtherCalls() {
        // An empty body must throw IOException, both here and on the store list.
        cloud.documents["GetUuidListApp"] = ""
        assertThrows(IOException::class.java) { client.getUuidListApp(token) }
        cloud.documents["GetActionListApp"] = ""
        assertThrows(IOException::class.java) { client.getGetActionListForStoreApp(token, "u", 1, 2) }
        // A body without status throws TGRException, even on the call that accepts 30002.
        cloud.documents["GetActionListApp"] = "{\"statusMessage\":\"busy\"}"
        assertThrows(TGRException::class.java) { client.getGetActionListForStoreApp(token, "u", 1, 2) }
    }

    @Test
    fun modelNameAndHandsetIdReachTheCloudAsSent() {
        client.getRSSICalibration(token, "Galaxy S21+ 5G")
        assertEquals("Galaxy S21+ 5G", lastQueryValue("deviceModel"))
        // The handset ID contains "+", "/" and "=", all of which need percent-encoding to arrive
        // intact.
        client.authApp(1, 1, 1, "q+Zx/w==", "2024-01-01 12:00:00", RuntimeEnvironment.getApplication())
        assertEquals("q+Zx/w==", lastQueryValue("handsetID"))
        client.getActionDetailsApp(token, "en", 12, null, "q+Zx/w==", 1, null, -60)
        assertEquals("q+Zx/w==", lastQueryValue("handsetID"))
    }

    @Test
    fun urlConnectionPostsItsBody() {
        // The sentinel "none" separates "callback not yet run" from a null result.
        var result: String? = "none"
        TGRUrlConnection().apply {
            setParameter("{\"q\":1}", "POST")
            setOnCallBack(object : TGRUrlConnection.CallBackTask() {
                override fun CallBack(s: String?) { result = s }
            })
        }.execute(URL(cloud.url() + "/2/AppSDK/AuthApp?developerID=1&appID=1&serviceID=1"))
        // execute completes asynchronously, so the test waits until the callback has replaced the
        // sentinel.
        TestCloud.await { result != "none" }
        assertEquals("200", org.json.JSONObject(result!!).getString("status"))
        // The logged line shows the request went out as POST to the exact path and query given.
        assertEquals("POST /2/AppSDK/AuthApp?developerID=1&appID=1&serviceID=1", cloud.requests.last())
    }
}
