package li.yapp.sdk.features.notification.data

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** When each notification (by type and id) was last handled, kept on the device. */
class YLNotificationLocalDataSource @Inject constructor(@ApplicationContext context: Context) {

    val storage = Storage(context)

    class Storage(context: Context) {
        private val preferences = context.getSharedPreferences("notification", Context.MODE_PRIVATE)

        fun setLastNotificationTime(type: String, id: String, time: Long) {
            preferences.edit().putLong("$type/$id", time).apply()
        }

        // 0 when no time was recorded.
        fun getLastNotificationTime(type: String, id: String): Long = preferences.getLong("$type/$id", 0L)
    }
}
