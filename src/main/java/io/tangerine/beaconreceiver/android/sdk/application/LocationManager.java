package io.tangerine.beaconreceiver.android.sdk.application;

/**
 * Location source the SDK reads for its logs; the app supplies it through setLocationManager.
 */
public interface LocationManager {
    double getLatitude();

    double getLongitude();

    void requestLocationUpdates();

    void removeLocationUpdates();
}
