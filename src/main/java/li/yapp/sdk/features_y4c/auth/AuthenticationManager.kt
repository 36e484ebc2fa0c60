package li.yapp.sdk.features_y4c.auth

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Completable
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton

// The sign-in state of the app's members; the splash is given it. Signing in posts the member's
// email and password to the server's auth/login and keeps the token it answers with.
@Singleton
class AuthenticationManager @Inject constructor(
    @ApplicationContext context: Context,
    private val client: OkHttpClient,
    private val server: HttpUrl
) {
    private val preferences = context.getSharedPreferences("authentication", Context.MODE_PRIVATE)

    val isLoggedIn: Boolean
        get() = preferences.getString(TOKEN, null) != null

    fun login(email: String, password: String): Completable = Completable.fromAction {
        val body = FormBody.Builder().add("email", email).add("password", password).build()
        client.newCall(Request.Builder().url(server.resolve("auth/login")!!).post(body).build()).execute().use {
            if (!it.isSuccessful) throw AuthenticationException(it.code)
            preferences.edit().putString(TOKEN, JSONObject(it.body!!.string()).getString("token")).commit()
        }
    }

    // The headers that show the server who is signed in; none when no one is.
    fun headers(): Map<String, String>? =
        preferences.getString(TOKEN, null)?.let { mapOf("Authorization" to "Bearer $it") }

    class AuthenticationException(val code: Int) : Exception("sign-in failed: status code=$code")

    companion object {
        private const val TOKEN = "token"
    }
}
