/*
 * Keeps one process-wide instance that stores the external member id in its own preferences file.
 * Setting the id stores it with apply(), which writes in the background. Then each listener
 * registered at that moment gets the item and the new value.
 */
package li.yapp.sdk.config

import android.content.Context

/**
 * App-wide values kept in preferences; listeners hear each change.
 */
class YLDefaultManager private constructor(context: Context) {

    enum class Item { ExternalMemberId }

    interface ValueUpdateListener {
        fun onValueUpdate(item: Item, value: String?)
    }

    private val preferences = context.getSharedPreferences("YLDefaultManager", Context.MODE_PRIVATE)

    val valueUpdateListeners: MutableCollection<ValueUpdateListener> = mutableListOf()

    /**
     * An id that was never set reads as the empty string.
     */
    var externalMemberId: String
        get() = preferences.getString("externalMemberId", "") ?: ""
        set(value) {
            preferences.edit().putString("externalMemberId", value).apply()
            // The listeners are copied first, so a listener may add or remove listeners during the
            // callback without a ConcurrentModificationException.
            valueUpdateListeners.toList().forEach { it.onValueUpdate(Item.ExternalMemberId, value) }
        }

    companion object {
        private var instance: YLDefaultManager? = null

        /**
         * The instance is built on the first call. It holds the application context, so it never
         * keeps an activity alive.
         */
        @JvmStatic
        fun getInstance(context: Context): YLDefaultManager =
            instance ?: YLDefaultManager(context.applicationContext).also { instance = it }
    }
}
