package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * A beacon seen at a distance band, with the averaged (calibrated) RSSI of the readings.
 */
public class BeaconAreaEvent {
    private final long beaconId;
    private final int rssi;
    private final BeaconDistance to;

    public BeaconAreaEvent(long beaconId, int rssi, BeaconDistance to) {
        this.beaconId = beaconId;
        this.rssi = rssi;
        this.to = to;
    }

    public long getBeaconId() {
        return beaconId;
    }

    public int getRssi() {
        return rssi;
    }

    public BeaconDistance getTo() {
        return to;
    }
}
