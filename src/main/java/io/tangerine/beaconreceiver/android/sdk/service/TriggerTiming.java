package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * When an action runs: on entering a beacon's area or on leaving it.
 */
public enum TriggerTiming {
    ENTER, EXIT;

    static TriggerTiming find(String name) {
        for (TriggerTiming timing : values()) {
            if (timing.name().equalsIgnoreCase(name)) {
                return timing;
            }
        }
        return null;
    }
}
