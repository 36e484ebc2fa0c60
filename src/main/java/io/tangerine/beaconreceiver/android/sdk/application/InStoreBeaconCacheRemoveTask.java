/*
 * Runs one sweep of InStoreBeaconCacheManager's shared cache map on a Timer thread. It removes
 * entries whose last detection is older than the timeout and reports to the listener in order:
 * started, one area-out call per removed entry, then completed. The range level and timeout are
 * fixed when the task is built.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import io.tangerine.beaconreceiver.android.sdk.data.InStoreBeacon;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

public class InStoreBeaconCacheRemoveTask extends TimerTask {

    private final InStoreBeaconCacheManager.InStoreRangeLevel inStoreRangeLevel;
    private final long inStoreOutTimeout;
    private InStoreCacheRemoveListener inStoreCacheRemoveListener;

    public InStoreBeaconCacheRemoveTask(InStoreBeaconCacheManager.InStoreRangeLevel inStoreRangeLevel, long inStoreOutTimeout) {
        this.inStoreRangeLevel = inStoreRangeLevel;
        this.inStoreOutTimeout = inStoreOutTimeout;
    }

    @Override
    public void run() {
        // Every listener call is guarded because the listener is set after construction and may be
        // absent.
        if(inStoreCacheRemoveListener != null){
            inStoreCacheRemoveListener.onCacheRemoveTaskStarted();
        }
        long currentTime = System.currentTimeMillis();
        // The map is a ConcurrentHashMap, so pushes arriving during the sweep do not break
        // iteration. Removal goes through the iterator itself.
        Iterator<Map.Entry<Long, InStoreBeacon>> cacheItemIterator = InStoreBeaconCacheManager.getInstance().mInStoreBeaconCacheMap
                .entrySet().iterator();
        while (cacheItemIterator.hasNext()) {
            InStoreBeacon beacon = cacheItemIterator.next().getValue();
            // The timeout is in seconds and is converted to milliseconds. With 30 s, an entry last
            // seen 31000 ms ago is removed; one seen exactly 30000 ms ago stays because the
            // comparison is strict.
            if (currentTime - beacon.lastDetected > inStoreOutTimeout * 1000L) {
                TGRLog.i("InStoreBeaconCacheManager", "item removed");
                cacheItemIterator.remove();
                if (inStoreCacheRemoveListener != null) {
                    long locationId = -1;
                    // Reports the id matching the task's level. UNKNOWN leaves -1.
                    switch (inStoreRangeLevel) {
                        case SITE:
                            locationId = beacon.siteId;
                            break;
                        case FLOOR:
                            locationId = beacon.floorId;
                            break;
                        case BEACON:
                            locationId = beacon.beaconId;
                            break;
                    }
                    inStoreCacheRemoveListener.onAreaOutCallback(inStoreRangeLevel, locationId);
                }
            }
        }
        // Signals completion after the whole sweep so the manager can decide whether to schedule
        // the next one.
        if (inStoreCacheRemoveListener != null) {
            inStoreCacheRemoveListener.onCacheRemoveTaskCompleted();
        }
    }

    public void setInStoreCacheRemoveListener(InStoreCacheRemoveListener callback) {
        this.inStoreCacheRemoveListener = callback;
    }

    public interface InStoreCacheRemoveListener {
        void onCacheRemoveTaskStarted();

        void onCacheRemoveTaskCompleted();

        void onAreaOutCallback(InStoreBeaconCacheManager.InStoreRangeLevel inStoreRangeLevel, long locationId);
    }
}
