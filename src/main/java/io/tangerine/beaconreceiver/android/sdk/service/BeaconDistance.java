package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Distance band of a beacon from its RSSI, nearest first, so a band at or below an action's
 * trigger distance (by ordinal) is close enough.
 */
public enum BeaconDistance {
    IMMEDIATE, NEAR, FAR;

    static BeaconDistance find(String name) {
        for (BeaconDistance distance : values()) {
            if (distance.name().equalsIgnoreCase(name)) {
                return distance;
            }
        }
        return null;
    }

    /**
     * At or above maxRssi is IMMEDIATE, at or above minRssi NEAR, anything weaker FAR.
     */
    static BeaconDistance fromRssi(int rssi, int minRssi, int maxRssi) {
        if (rssi >= maxRssi) {
            return IMMEDIATE;
        }
        return rssi >= minRssi ? NEAR : FAR;
    }
}
