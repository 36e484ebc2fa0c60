/*
 * Reads or writes the stored time of a push notification as the body of a Single. The
 * constructor's argument order picks the mode, so swapping the two arguments turns a check into a
 * write. Storage errors go to onError rather than escaping subscribe.
 */
package notification.data

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import li.yapp.sdk.features.notification.data.YLNotificationLocalDataSource

class NotificationPushChecker : SingleOnSubscribe<Boolean> {
    private val kind: Int
    private val id: String
    private val dataSource: YLNotificationLocalDataSource

    /**
     * Records the current time for the push notification [id]; emits false if [id] is empty.
     */
    constructor(id: String, dataSource: YLNotificationLocalDataSource) {
        kind = 0
        this.id = id
        this.dataSource = dataSource
    }

    /**
     * Emits whether a time has been recorded for the push notification [id].
     */
    constructor(dataSource: YLNotificationLocalDataSource, id: String) {
        kind = 1
        this.dataSource = dataSource
        this.id = id
    }

    @Throws(Exception::class)
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        when (kind) {
            0 -> try {
                if (id.isEmpty()) {
                    emitter.onSuccess(false)
                } else {
                    // Stores the current epoch milliseconds under the "push" category for this id;
                    // true means the write completed.
                    dataSource.storage.setLastNotificationTime("push", id, System.currentTimeMillis())
                    emitter.onSuccess(true)
                }
            } catch (t: Throwable) {
                emitter.onError(t)
            }
            else -> try {
                // A stored time of 0 is read as never recorded, so this emits false.
                emitter.onSuccess(dataSource.storage.getLastNotificationTime("push", id) != 0L)
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }
    }
}
