package li.yapp.sdk.features.favorite.data

import android.content.Context
import li.yapp.sdk.util.YLGsonUtil

/** Whether one entry (by key) is a favorite, kept on the device with what was saved for it. */
class YLFavorite private constructor(context: Context, private val key: String) {

    private val preferences = context.getSharedPreferences("favorite", Context.MODE_PRIVATE)

    fun save(value: Any?) {
        preferences.edit().putString(key, YLGsonUtil.gson().toJson(value)).apply()
    }

    fun has(): Boolean = preferences.contains(key)

    companion object {
        fun getInstance(context: Context, key: String) = YLFavorite(context.applicationContext, key)
    }
}
