package io.tangerine.beaconreceiver.android.sdk.data;

/**
 * One in-store cache entry: rssValue is the sum of the RSSI readings, so rssValue / detectCount is
 * the average.
 */
public class InStoreBeacon {
    public long beaconId;
    public long floorId;
    public long siteId;
    public long lastDetected;
    public int detectCount;
    public long rssValue;

    public InStoreBeacon(long beaconId, long floorId, long siteId, long lastDetected, int detectCount, long rssValue) {
        this.beaconId = beaconId;
        this.floorId = floorId;
        this.siteId = siteId;
        this.lastDetected = lastDetected;
        this.detectCount = detectCount;
        this.rssValue = rssValue;
    }
}
