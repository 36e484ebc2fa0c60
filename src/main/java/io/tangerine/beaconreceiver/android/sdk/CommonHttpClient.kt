/*
 * Sends HTTP requests with OkHttp for GET, JSON POST and zip upload. Each OkHttp method builds a
 * fresh client from connectionTimeout and makes up to four attempts, one second apart. String
 * wrappers prepend host, read the response body as text and close the response. host and both
 * timeouts are mutable state read at call time, so they must be set before a request runs.
 * soTimeout affects only requestGet, which uses the Apache DefaultHttpClient with a single
 * attempt, and every method logs its URL through TGRLog.e with a numbered tag.
 */
package io.tangerine.beaconreceiver.android.sdk

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.apache.http.HttpResponse
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpConnectionParams

open class CommonHttpClient {

    /**
     * Uploads file as a multipart form to an absolute URL: a zip part named zipFile plus a plain
     * accessToken field. Only the connect timeout is configured. A thrown exception leads to up to
     * three retries after one-second sleeps, blocking the caller for at least three seconds before
     * the final IOException wraps the last cause. An HTTP error status is returned, not retried.
     */
    @Throws(IOException::class)
    fun requestPostFile(url: String, file: File, accessToken: String): Response {
        TGRLog.e("API", "API URL :::5: $url")
        val client = OkHttpClient()
            .newBuilder()
            .connectTimeout(connectionTimeout.toLong(), TimeUnit.MILLISECONDS)
            .build()
        val FILE_TYPE = "application/zip".toMediaTypeOrNull()
        // The current time in milliseconds is used as the multipart boundary string.
        val body = MultipartBody.Builder(System.currentTimeMillis().toString())
            .setType(MultipartBody.FORM)
            .addFormDataPart("zipFile", file.name, file.asRequestBody(FILE_TYPE))
            .addFormDataPart("accessToken", null, accessToken.toRequestBody(null))
            .build()
        val request: Request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        return try {
            client.newCall(request)
                .execute()
        } catch (e: Exception) {
            try {
                Thread.sleep(1000)
                client.newCall(request).execute()
            } catch (e: Exception) {
                try {
                    Thread.sleep(1000)
                    client.newCall(request).execute()
                } catch (e: Exception) {
                    try {
                        Thread.sleep(1000)
                        client.newCall(request).execute()
                    } catch (e: Exception) {
                        throw IOException(
                            "retry 3 times but failed." + "Maybe the network is not connected.",
                            e
                        )
                    }
                }
            }
        }
    }

    /**
     * Content type for requestPostHttp bodies. Because this is a public mutable field, a replaced
     * or null value changes the header sent on every later JSON POST.
     */
    @JvmField
    var MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * Posts content as the body to an absolute URL, with the same four-attempt pattern. A null url
     * throws NullPointerException before any attempt.
     */
    @Throws(IOException::class)
    fun requestPostHttp(url: String?, content: String): Response {
        TGRLog.e("API", "API URL :::4: $url")
        val client =
            OkHttpClient().newBuilder().connectTimeout(
                connectionTimeout.toLong(),
                TimeUnit.MILLISECONDS
            )
                .build()
        val request: Request = Request.Builder()
            .url(url!!)
            .post(content.toRequestBody(MEDIA_TYPE_JSON))
            .build()
        return try {
            client.newCall(request)
                .execute()
        } catch (e: java.lang.Exception) {
            try {
                Thread.sleep(1000)
                client.newCall(request).execute()
            } catch (e: java.lang.Exception) {
                try {
                    Thread.sleep(1000)
                    client.newCall(request).execute()
                } catch (e: java.lang.Exception) {
                    try {
                        Thread.sleep(1000)
                        client.newCall(request).execute()
                    } catch (e: java.lang.Exception) {
                        throw IOException(
                            "retry 3 times but failed.Maybe the network is not connected.",
                            e
                        )
                    }
                }
            }
        }
    }

    /**
     * Each read builds a new Gson instance with the date pattern below; nothing is cached between
     * reads.
     */
    val gson: Gson
        get() {
            val builder = GsonBuilder()
            builder.setDateFormat("yyyy-MM-dd HH:mm:ss")
            return builder.create()
        }

    /**
     * Prepends host to url, uploads through requestPostFile and returns the body as text. A null
     * accessToken or body throws NullPointerException, which is rewrapped as IOException along
     * with upload failures. The finally block closes the response whenever one was obtained.
     */
    @Throws(IOException::class)
    fun requestPostsFile(url: String, file: File, accessToken: String?): String {
        TGRLog.e("API", "API URL :::7: $url")
        var response: Response? = null
        try {
            response = requestPostFile(host.toString() + url, file, accessToken!!)
            return response.body!!.string()
        } catch (e: NullPointerException) {
            throw IOException(e)
        } catch (e: IOException) {
            throw IOException(e)
        } finally {
            if (response != null) {
                try {
                    response.close()
                } catch (e: NullPointerException) {
                    throw IOException(e)
                }
            }
        }
    }

    var host: String? = null
    /**
     * Both timeouts are in milliseconds and start at 10 seconds. The setters truncate fractional
     * values, so 2500.9 becomes 2500.
     */
    private var connectionTimeout = 10000
    private var soTimeout = 10000
    fun setConnectionTimeout(value: Double) {
        connectionTimeout = value.toInt()
    }

    fun setSoTimeout(value: Double) {
        soTimeout = value.toInt()
    }

    fun getConnectionTimeout(): Int {
        return connectionTimeout
    }

    fun getSoTimeout(): Int {
        return soTimeout
    }

    /**
     * GETs an absolute URL with the same four-attempt pattern as the POST methods. The caller
     * receives an open Response and must close it. A null url throws NullPointerException before
     * any attempt.
     */
    @Throws(IOException::class)
    fun getStringHttp(url: String?): Response {
        TGRLog.e("API", "API URL :::1: $url")
        val client =
            OkHttpClient().newBuilder().connectTimeout(
                connectionTimeout.toLong(),
                TimeUnit.MILLISECONDS
            )
                .build()
        val request = Request.Builder().url(url!!).build()
        return try {
            client.newCall(request).execute()
        } catch (e: java.lang.Exception) {
            try {
                Thread.sleep(1000)
                client.newCall(request).execute()
            } catch (e: java.lang.Exception) {
                try {
                    Thread.sleep(1000)
                    client.newCall(request).execute()
                } catch (e: java.lang.Exception) {
                    try {
                        Thread.sleep(1000)
                        client.newCall(request).execute()
                    } catch (e: java.lang.Exception) {
                        throw IOException(
                            "retry 3 times but failed." + "Maybe the network is not connected.",
                            e
                        )
                    }
                }
            }
        }
    }

    /**
     * Unlike the OkHttp methods, this prefixes host itself and applies both connectionTimeout and
     * soTimeout through the request params. It makes one attempt with no retry and returns the
     * HttpResponse with its entity unread.
     */
    @Throws(IOException::class)
    fun requestGet(url: String?): HttpResponse {
        TGRLog.e("API", "API URL :::2: $url")
        val httpClient: HttpClient = DefaultHttpClient()
        val httpget = HttpGet(
            host.toString() + url
        )
        val httpParameters = httpget.params
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout)
        HttpConnectionParams.setSoTimeout(httpParameters, soTimeout)
        httpget.setParams(httpParameters)
        return httpClient.execute(httpget)
    }

    /**
     * Execute GetMethod and return GET response as string.
     *
     * @param url api path.
     * @return response string.
     * @throws IOException          throw IOException if network connection is false.
     */
    @Throws(IOException::class)
    fun requestGetString(url: String?): String {
        TGRLog.e("API", "API URL :::3: $url")
        var response: Response? = null
        try {
            // The response is assigned before the body is read, so the finally block can still
            // close it if reading fails.
            response = getStringHttp(host + url)
            return response.body!!.string()
        } catch (e: NullPointerException) {
            throw IOException(e)
        } catch (e: IOException) {
            throw IOException(e)
        } finally {
            if (response != null) {
                try {
                    response.close()
                } catch (e: NullPointerException) {
                    throw IOException(e)
                }
            }
        }
    }

    /**
     * Execute PostMethod and return POST response as string.
     *
     * @param url     api path.
     * @param content request param.
     * @return response string.
     * @throws IOException          throw IOException if network connection is false.
     */
    @Throws(java.io.IOException::class)
    fun requestPostString(url: String, content: String): String {
        TGRLog.e("API", "API URL :::6: $url")
        var response: Response? = null
        try {
            // The combined URL is passed on to requestPostHttp, which sends content as a JSON body
            // and retries up to three times.
            response = requestPostHttp(host + url, content)
            return response.body!!.string()
        } catch (e: NullPointerException) {
            throw IOException(e)
        } catch (e: java.io.IOException) {
            throw IOException(e)
        } finally {
            // Closing in finally releases the connection even when reading the body throws.
            if (response != null) {
                try {
                    response.close()
                } catch (e: NullPointerException) {
                    throw IOException(e)
                }
            }
        }
    }
}
