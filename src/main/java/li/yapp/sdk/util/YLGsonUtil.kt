/*
 * Builds one Gson instance once and hands that same instance to every caller.
 */
package li.yapp.sdk.util

import com.google.gson.Gson

object YLGsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun gson(): Gson = gson
}
