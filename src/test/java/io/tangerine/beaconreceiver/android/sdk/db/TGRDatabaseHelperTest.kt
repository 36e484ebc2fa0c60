/*
 * Tests TGRDatabaseHelper against a database opened on the Robolectric application. The three
 * tests cover store presence records (enter, then leave), the per-action cooldown log, and the
 * application activity log queue. They use only what the helper's own methods write and read back.
 */
package io.tangerine.beaconreceiver.android.sdk.db

import org.robolectric.RuntimeEnvironment
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent
import io.tangerine.beaconreceiver.android.sdk.service.BeaconDistance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TGRDatabaseHelperTest {
    /**
     * JUnit creates a new test instance for each method, so each test gets its own helper; the
     * first activity log insert returning row id 1 depends on that fresh database.
     */
    private val db = TGRDatabaseHelper(RuntimeEnvironment.getApplication())
    private val event = BeaconAreaEvent(5, -60, BeaconDistance.NEAR)

    @Test
    fun storePresenceEnterThenLeave() {
        db.saveStoreEventDataForFirstTimeEnter(event, 1, 2)
        val entered = db.getStoreEvent(1, 2)
        // The three fields are compared as one list, so a failure shows them all together; type
        // reads back as 1, the first key given on save.
        assertEquals(listOf(5L, 1.toShort(), false), listOf(entered.beaconId, entered.type, entered.isLeft))
        db.updateStoreEventDataForLeave(1, 2)
        assertTrue(db.getStoreEvent(1, 2).isLeft)
        // A key pair that was never saved yields null rather than an exception.
        assertNull(db.getStoreEvent(9, 9))
    }

    @Test
    fun actionCooldownKeyedByLjActionIdWhenActionIdIsMissing() {
        val detail = BeaconActionDetail().apply { ljActionID = 77 }
        // With no log row yet for beacon 5 and ljActionID 77, the action is allowed whatever the
        // window.
        assertTrue(db.isOverEnoughTimeToDoAction(event, detail, 60))
        db.processLocalActionLog(event, detail)
        // The log row is read by beacon id 5 and 77, which shows that ljActionID is the key when
        // the action id is unset; distance is stored as the enum's ordinal in a Short.
        assertEquals(BeaconDistance.NEAR.ordinal.toShort(), db.getActionLog(5, 77).distance)
        // Just after logging, a 60 window blocks the action, while a 0 window still allows it.
        assertFalse(db.isOverEnoughTimeToDoAction(event, detail, 60))
        assertTrue(db.isOverEnoughTimeToDoAction(event, detail, 0))
    }

    @Test
    fun activityLogQueue() {
        // The insert returns the new row id, which is 1 in the fresh database.
        assertEquals(1L, db.insertApplicationLog("{\"e\":1}", 35.6, 139.7, 1, "2022-01-01 00:00:00"))
        db.insertApplicationLog("{\"e\":2}", 0.0, 0.0, 0, "2022-01-01 00:00:01")
        val logs = db.applicationActivityLog
        assertEquals(listOf("{\"e\":1}", "{\"e\":2}"), logs.map { it.eventData })
        assertEquals(139.7, logs[0].longDevice, 0.0)
        // Rows are deleted by id given as a string; one of the two rows remains.
        db.deleteAppActivityLog("1")
        assertEquals(1, db.applicationActivityLogCount)
    }
}
