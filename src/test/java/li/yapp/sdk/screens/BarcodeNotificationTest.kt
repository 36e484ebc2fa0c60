/*
 * Covers the barcode reader activity and two helpers. The reader hands a scanned code back as its
 * activity result and records it in its history data source. BarcodeHistorySaver caps that history
 * per completion value, and NotificationPushChecker reports whether a push id was found. Reader
 * tests build the activity with Robolectric, wait with idleUntil and read saves back through the
 * activity's dataSource.
 */
package li.yapp.sdk.screens

import android.app.Activity
import app.barcode.BarcodeHistorySaver
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.features.barcode.presentation.view.YLBarcodeReaderActivity
import li.yapp.sdk.features.notification.data.YLNotificationLocalDataSource
import notification.data.NotificationPushChecker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeNotificationTest {

    @Test
    fun scannedCodeIsReturnedAndKeptOnceInTheHistory() {
        val reader = Robolectric.buildActivity(YLBarcodeReaderActivity::class.java).setup().get()
        reader.onBarcodeDetected("https://shop/1")
        // The same code is detected twice, yet the history must end with a single url record.
        reader.onBarcodeDetected("https://shop/1")
        idleUntil { reader.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(reader).resultCode)
        assertEquals("https://shop/1", shadowOf(reader).resultIntent.getStringExtra(YLBarcodeReaderActivity.EXTRA_RESULT))
        // The saves run in order on the single scheduler, so this runs after both.
        Single.fromCallable { reader.dataSource.getRecordLength("url") }.subscribeOn(Schedulers.single()).blockingGet()
            .let { assertEquals(1, it) }
    }

    @Test
    fun historyKeepsTwentyCodesPerCompletion() {
        val history = Robolectric.buildActivity(YLBarcodeReaderActivity::class.java).setup().get().dataSource
        // Each saver is run synchronously on the test thread: one url save before 21 text saves.
        BarcodeHistorySaver(history, "url", "https://shop/1").run()
        (1..21).forEach { BarcodeHistorySaver(history, "text", "code$it").run() }
        // 21 text saves leave 20, and the single url record is not trimmed by them, so the cap is
        // counted per completion value.
        assertEquals(20, history.getRecordLength("text"))
        assertEquals(1, history.getRecordLength("url"))
        // The first text row is code2, so code1, the oldest, was the one dropped.
        assertEquals("code2", history.relation().selector().completionEq("text").first().result)
    }

    @Test
    fun pushCheckerRecordsAndFindsTimes() {
        val storage = YLNotificationLocalDataSource(RuntimeEnvironment.getApplication())
        // In order, a storage-first checker answers false for an unseen id, then both argument
        // orders answer true for that id, and an empty id given first answers false.
        assertEquals(false, Single.create(NotificationPushChecker(storage, "abc")).blockingGet())
        assertEquals(true, Single.create(NotificationPushChecker("abc", storage)).blockingGet())
        assertEquals(true, Single.create(NotificationPushChecker(storage, "abc")).blockingGet())
        assertEquals(false, Single.create(NotificationPushChecker("", storage)).blockingGet())
    }
}
