package li.yapp.sdk.rx

import io.reactivex.functions.Function
import li.yapp.sdk.util.YLGsonUtil
import okhttp3.Response

// Parses a response's JSON body into the given class.
class Gsonizer<T>(private val clazz: Class<T>) : Function<Response, T> {
    override fun apply(response: Response): T =
        response.body!!.charStream().use { YLGsonUtil.gson().fromJson(it, clazz) }
}
