package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Battery level in the low four bits of the status byte: 0 is empty, 15 full.
 */
public enum BeaconBattery {
    EMPTY, LOW, MIDDLE, HIGH, FULL;

    static BeaconBattery getByByte(byte value) {
        int level = value & 0x0F;
        if (level == 15) {
            return FULL;
        }
        return values()[level * 4 / 15];
    }
}
