/*
 * Sends a GET request to a URL as an RxJava Completable source. As a Marketing Cloud SDK ready
 * listener, it also sets that same URL string as the profile id.
 */
package app.solbelix

import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import java.net.HttpURLConnection
import java.net.URL

class UrlPingSubscriber(val urlString: String) : CompletableOnSubscribe, SFMCSdkReadyListener {

    // Sends a GET request and completes only on a 2xx response.
    override fun subscribe(emitter: CompletableEmitter) {
        val url = URL(urlString)
        (url.openConnection() as HttpURLConnection).also { con ->
            con.requestMethod = "GET"
            // The connect timeout is 3 seconds and the read timeout is 30 seconds, both in
            // milliseconds.
            con.connectTimeout = 3000
            con.readTimeout = 30000
            try{
                con.connect()
                con.responseCode.also {
                    // Completable.create reports an exception thrown from subscribe as onError, so
                    // onComplete is not reached.
                    if(!(it in 200..299)) throw Exception("エラー: status code=$it")
                }
            }finally {
                // This runs on success and on failure, before any exception leaves the method.
                con.disconnect()
            }
        }
        emitter.onComplete()
    }

    override fun ready(sfmcSdk: SFMCSdk) {
        sfmcSdk.identity.setProfileId(urlString)
    }

}
