package io.tangerine.beaconreceiver.android.sdk.service;

import io.tangerine.beaconreceiver.android.sdk.application.Beacon;

/**
 * An action of the action list together with the beacon that triggered it.
 */
public class BeaconAction {
    private final Beacon beacon;
    private final long actionId;

    public BeaconAction(Beacon beacon, long actionId) {
        this.beacon = beacon;
        this.actionId = actionId;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public long getActionId() {
        return actionId;
    }
}
