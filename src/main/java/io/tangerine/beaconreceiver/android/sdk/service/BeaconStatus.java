package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Operating state in bits 4-6 of the status byte (bit 7 is the charging flag).
 */
public enum BeaconStatus {
    NORMAL, MAINTENANCE, SLEEP, ERROR, UNKNOWN;

    static BeaconStatus getByByte(byte value) {
        int state = (value >> 4) & 0x07;
        return state < UNKNOWN.ordinal() ? values()[state] : UNKNOWN;
    }
}
