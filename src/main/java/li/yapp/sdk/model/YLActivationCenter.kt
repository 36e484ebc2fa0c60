package li.yapp.sdk.model

import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.rx.Gsonizer
import okhttp3.Response

// The activation server answers an activation code with the tabbar of the app it unlocks.
object YLActivationCenter {
    @JvmStatic
    fun parseResponse(response: Response): YLTabbarJSON {
        if (!response.isSuccessful) throw IllegalStateException("activation failed: " + response.code)
        return Gsonizer(YLTabbarJSON::class.java).apply(response)
    }
}
