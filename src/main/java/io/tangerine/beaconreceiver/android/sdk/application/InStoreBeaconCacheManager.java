/*
 * Tracks which sites, floors or beacons the device is currently in, using one shared singleton.
 * Detections are gathered in a concurrent map keyed by the id at the configured range level.
 * pushInStoreBeaconToCache adds or updates entries and makes sure a one-shot
 * InStoreBeaconCacheRemoveTask is pending. That task drops stale entries and calls back into this
 * class, and the class keeps rescheduling it while entries remain. initializeCache must run first,
 * because the range level, timings, context and mode are unset until then.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.Context;
import android.content.Intent;

import io.tangerine.beaconreceiver.android.sdk.data.InStoreBeacon;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class InStoreBeaconCacheManager implements InStoreBeaconCacheRemoveTask.InStoreCacheRemoveListener {

    public static final long DEFAULT_IN_STORE_TIMER_INTERVAL = 1; //seconds
    public static final long DEFAULT_IN_STORE_OUT_TIMEOUT = 30; //seconds
    private final static String TAG = "InStoreBeaconCacheManager";
    /**
     * Keys are site, floor or beacon ids depending on mInStoreRangeLevel. The remove task iterates
     * and removes from this map directly on its timer thread.
     */
    final public ConcurrentHashMap<Long, InStoreBeacon> mInStoreBeaconCacheMap = new ConcurrentHashMap<>();
    private final static InStoreBeaconCacheManager _instance = new InStoreBeaconCacheManager();
    /**
     * Null means no sweep is pending. It is reset to null when a sweep completes or when the map
     * is found empty.
     */
    public InStoreBeaconCacheRemoveTask mCacheRemoveTask;
    private InStoreMode inStoreMode;
    private long mInStoreTimerInterval;
    private long mInStoreOutTimeout;
    private InStoreRangeLevel mInStoreRangeLevel;
    private Context mContext;

    private InStoreBeaconCacheManager() {
    }

    public static InStoreBeaconCacheManager getInstance() {
        return _instance;
    }

    /**
     * Switching on a null level, before initializeCache has run, throws NullPointerException. The
     * cache key is returned only when an entry is first created, and -1 for a repeat detection.
     * For example, at level FLOOR, floor 12 seen first returns 12; seen again it returns -1 and
     * its count becomes 2.
     */
    public long pushInStoreBeaconToCache(BeaconAction beacon, BeaconAreaEvent beaconAreaEvent) throws IllegalStateException {
        Long cacheKey;
        InStoreBeacon in_store_beacon;
        long beaconLocationId = -1;
        switch (mInStoreRangeLevel) {
            case SITE:
                cacheKey = beacon.getBeacon().getSiteId();
                in_store_beacon = mInStoreBeaconCacheMap.get(
                        cacheKey);
                break;
            case BEACON:
                cacheKey = beacon.getBeacon().getBeaconId();
                in_store_beacon = mInStoreBeaconCacheMap.get(cacheKey);
                break;
            case FLOOR:
                cacheKey = beacon.getBeacon().getFloorId();
                in_store_beacon = mInStoreBeaconCacheMap.get(
                        cacheKey);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mInStoreRangeLevel);
        }


        if (in_store_beacon != null) {
            // rssValue holds the running sum of RSSI readings, so rssValue / detectCount is the
            // average. For example, readings of -60 and -70 give a sum of -130, a count of 2 and
            // an average of -65.
            in_store_beacon.detectCount++;
            in_store_beacon.lastDetected = System.currentTimeMillis();
            in_store_beacon.rssValue = in_store_beacon.rssValue + beaconAreaEvent.getRssi();

            TGRLog.i(TAG, "pushInStoreBeaconToCache "
                    + " beacon detected and inserted at the second time"
                    + " Beacon id " + in_store_beacon.beaconId
                    + " Current rss value " + in_store_beacon.rssValue
                    + " Detection count " + in_store_beacon.detectCount
            );
        } else {
            Beacon beaconObject = beacon.getBeacon();
            // A new entry records all three ids whatever the level, with a count of 1 and the
            // first RSSI as its sum.
            in_store_beacon = new InStoreBeacon(beaconObject.getBeaconId(),
                    beaconObject.getFloorId(), beaconObject.getSiteId(),
                    System.currentTimeMillis(), 1, beaconAreaEvent.getRssi());

            mInStoreBeaconCacheMap.put(cacheKey, in_store_beacon);

            TGRLog.i(TAG, "pushInStoreBeaconToCache "
                    + " beacon detected and inserted at the first time"
                    + " Beacon Id: " + beaconObject.getBeaconId()
                    + " Current rss value " + beaconAreaEvent.getRssi());
            beaconLocationId = cacheKey;
        }

        // Runs on every push so that a sweep is restarted after the map has emptied and the
        // previous task has ended.
        scheduleTimerTask();
        return beaconLocationId;
    }

    /**
     * Keeps at most one pending sweep. Each scheduling creates a new Timer that fires the task
     * once after mInStoreTimerInterval seconds; for example, an interval of 1 gives a 1000 ms
     * delay.
     */
    private void scheduleTimerTask() {
        if (mInStoreBeaconCacheMap.isEmpty()) {
            TGRLog.i(TAG, "InStoreBeacon cache is empty. Cancelling InStoreCacheRemoveTaskTimer ");
            mCacheRemoveTask = null;
        } else {
            if (mCacheRemoveTask == null) {
                mCacheRemoveTask = new InStoreBeaconCacheRemoveTask(mInStoreRangeLevel, mInStoreOutTimeout);
                mCacheRemoveTask.setInStoreCacheRemoveListener(this);
                new Timer().schedule(mCacheRemoveTask, mInStoreTimerInterval * 1000L);

                TGRLog.i(TAG, "InStoreCacheRemoveTaskTimer"
                        + " scheduled to run after "
                        + mInStoreTimerInterval + " seconds.");
            } else {
                TGRLog.i(TAG, "InStoreCacheRemoveTaskTimer already scheduled");
            }
        }

    }

    /**
     * Picks the entry with the highest average RSSI and returns its id at the current level. For
     * example, averages of -65 and -80 select the -65 entry. On a tie the entry seen first is kept
     * because the comparison is strict. Returns 0 for an empty map.
     */
    public long getCurrentSiteValuesFromCache() {
        if (mInStoreBeaconCacheMap.isEmpty()) {
            TGRLog.i(TAG, "InStoreBeacon cache is empty return 0 ");
            return 0;
        }

        InStoreBeacon in_store_beacon = null;
        for (Map.Entry<Long, InStoreBeacon> entry : mInStoreBeaconCacheMap
                .entrySet()) {
            InStoreBeacon beacon = entry.getValue();
            if (in_store_beacon == null
                    || (in_store_beacon.rssValue / in_store_beacon.detectCount) < (beacon.rssValue / beacon.detectCount)) {
                in_store_beacon = beacon;
            }
        }
        switch (mInStoreRangeLevel) {
            case SITE:
                return in_store_beacon != null ? in_store_beacon.siteId : 0;
            case FLOOR:
                return in_store_beacon != null ? in_store_beacon.floorId : 0;
            case BEACON:
                return in_store_beacon != null ? in_store_beacon.beaconId : 0;
        }
        return 0;
    }

    @Override
    public void onCacheRemoveTaskStarted() {

    }

    @Override
    public void onCacheRemoveTaskCompleted() {
        mCacheRemoveTask = null;
        scheduleTimerTask();
    }

    @Override
    public void onAreaOutCallback(InStoreRangeLevel inStoreRangeLevel, long id) {
        if (getCurrentSiteValuesFromCache() == 0) {
            if (inStoreMode == InStoreMode.ALWAYS) {
                Intent stampIntent = new Intent();
                stampIntent.putExtra("store_menu_visibility", true);
                stampIntent.putExtra("store_menu_ripple_visibility", false);
                stampIntent.setAction("io.tangerine.beaconreceiver.android.sdk.InStoreMenu");
                mContext.getApplicationContext().sendBroadcast(stampIntent);
            }
            if (inStoreMode == InStoreMode.IN_STORE || inStoreMode == InStoreMode.OFF) {
                Intent stampIntent = new Intent();
                stampIntent.putExtra("store_menu_visibility", false);
                stampIntent.putExtra("store_menu_ripple_visibility", false);
                stampIntent.setAction("io.tangerine.beaconreceiver.android.sdk.InStoreMenu");
                mContext.getApplicationContext().sendBroadcast(stampIntent);
            }
        }
    }

    /**
     * Non-positive durations fall back to the defaults, and UNKNOWN falls back to SITE. For
     * example, (ctx, 0, -5, UNKNOWN, mode) gives 1 s, 30 s and SITE. A task copies the level and
     * timeout when it is created, so changes affect only tasks created afterwards.
     */
    public void initializeCache(Context context, long timerInterval, long inStoreOutTimeout, InStoreRangeLevel rangeLevel, InStoreMode inStoreMode) {
        mInStoreTimerInterval = timerInterval <= 0 ? DEFAULT_IN_STORE_TIMER_INTERVAL : timerInterval;
        mInStoreOutTimeout = inStoreOutTimeout <= 0 ? DEFAULT_IN_STORE_OUT_TIMEOUT : inStoreOutTimeout;
        mInStoreRangeLevel = rangeLevel == InStoreRangeLevel.UNKNOWN ? InStoreRangeLevel.SITE : rangeLevel;
        mContext = context;
        this.inStoreMode = inStoreMode;
    }

    public enum InStoreRangeLevel {
        SITE("site"),
        FLOOR("floor"),
        BEACON("beacon"),
        UNKNOWN("unknown");

        private final String value;

        InStoreRangeLevel(String value) {
            this.value = value;
        }

        /**
         * Matching ignores case. Null, empty or any other text gives UNKNOWN.
         */
        public static InStoreRangeLevel getInStoreRangeLevel(String value) {
            if (value == null || value.isEmpty()) {
                return UNKNOWN;
            }
            if (value.equalsIgnoreCase("site")) {
                return SITE;
            } else if (value.equalsIgnoreCase("floor")) {
                return FLOOR;
            } else if (value.equalsIgnoreCase("beacon")) {
                return BEACON;
            }
            return UNKNOWN;
        }


        public String getValue() {
            return value;
        }
    }

    public enum InStoreMode {
        OFF, ALWAYS, IN_STORE;

        /**
         * 1 maps to ALWAYS and 2 maps to IN_STORE; every other value, including 0 and negatives,
         * maps to OFF.
         */
        public static InStoreMode getInStoreMode(int value) {
            switch (value) {
                case 1:
                    return ALWAYS;
                case 2:
                    return IN_STORE;
                default:
                    return OFF;
            }
        }
    }
}
