package io.tangerine.beaconreceiver.android.sdk

import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TGRHttpClientTest {
    private val cloud = TestCloud.reset()
    private val client = TGRHttpClient().apply { host = cloud.url() }
    private val token = client.authApp(1, 1, 1, RuntimeEnvironment.getApplication()).accessToken

    @Test
    fun storeListCountsStatus30002AsSuccessAndCalibrationFailureAsNone() {
        cloud.documents["GetActionListApp"] = "{\"status\":\"30002\",\"statusMessage\":\"no change\"}"
        assertEquals("200", client.getGetActionListForStoreApp(token, "u", 1, 2).status)
        cloud.documents["GetRSSICalibrationApp"] = "{\"status\":\"404\",\"statusMessage\":\"unknown model\"}"
        assertNull(client.getRSSICalibration(token, "Pixel"))
    }

    @Test
    fun urlConnectionPostsItsBody() {
        var result: String? = "none"
        TGRUrlConnection().apply {
            setParameter("{\"q\":1}", "POST")
            setOnCallBack(object : TGRUrlConnection.CallBackTask() {
                override fun CallBack(s: String?) { result = s }
            })
        }.execute(URL(cloud.url() + "/2/AppSDK/AuthApp?developerID=1&appID=1&serviceID=1"))
        TestCloud.await { result != "none" }
        assertEquals("200", org.json.JSONObject(result!!).getString("status"))
        assertEquals("POST /2/AppSDK/AuthApp?developerID=1&appID=1&serviceID=1", cloud.requests.last())
    }
}
