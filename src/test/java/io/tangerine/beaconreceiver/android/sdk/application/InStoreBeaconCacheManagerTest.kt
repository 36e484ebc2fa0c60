/*
 * Checks that InStoreBeaconCacheManager, set up at site level in in-store mode, reports the site
 * of a pushed beacon. With no further pushes, it later broadcasts that the in-store menu should be
 * hidden and resets the current site to 0.
 */
package io.tangerine.beaconreceiver.android.sdk.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import org.robolectric.RuntimeEnvironment
import io.tangerine.beaconreceiver.android.sdk.TestCloud
import io.tangerine.beaconreceiver.android.sdk.TestCloud.await
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent
import io.tangerine.beaconreceiver.android.sdk.service.BeaconDistance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InStoreBeaconCacheManagerTest {

    @Test
    fun storeLeftAfterTimeoutHidesTheInStoreMenu() {
        TestCloud.forgetReceiver() // an earlier test's loading would set up the cache anew
        val context = RuntimeEnvironment.getApplication()
        val received = mutableListOf<Intent>()
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { received += intent }
        }, IntentFilter("io.tangerine.beaconreceiver.android.sdk.InStoreMenu"))
        // The manager is a singleton, so its map is emptied to drop entries left by earlier tests.
        val cache = InStoreBeaconCacheManager.getInstance().apply { mInStoreBeaconCacheMap.clear() }
        cache.initializeCache(context, 1, 1, InStoreBeaconCacheManager.InStoreRangeLevel.SITE, InStoreBeaconCacheManager.InStoreMode.IN_STORE)
        // The push returns 7, the third Beacon argument, and the same value then becomes the
        // current site.
        assertEquals(7L, cache.pushInStoreBeaconToCache(BeaconAction(Beacon(5, 2, 7), 0), BeaconAreaEvent(5, -60, BeaconDistance.NEAR)))
        assertEquals(7L, cache.currentSiteValuesFromCache)
        // Nothing more is pushed, so the broadcast can only come from the timeout. The default of
        // true on the extra makes a missing value fail the check.
        await { received.isNotEmpty() }
        assertEquals(false, received[0].getBooleanExtra("store_menu_visibility", true))
        assertEquals(0L, cache.currentSiteValuesFromCache)
    }
}
