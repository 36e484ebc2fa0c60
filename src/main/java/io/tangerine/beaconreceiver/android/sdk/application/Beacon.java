package io.tangerine.beaconreceiver.android.sdk.application;

import java.io.Serializable;

/**
 * A detected beacon with the site and floor the action list places it on.
 */
public class Beacon implements Serializable {
    private final long beaconId;
    private final long floorId;
    private final long siteId;

    public Beacon(long beaconId, long floorId, long siteId) {
        this.beaconId = beaconId;
        this.floorId = floorId;
        this.siteId = siteId;
    }

    public long getBeaconId() {
        return beaconId;
    }

    public long getFloorId() {
        return floorId;
    }

    public long getSiteId() {
        return siteId;
    }
}
