package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Advertising interval in milliseconds. nRF51 packets carry it in the low four bits of the
 * frequency byte (getByByte), nRF52 packets in the high four bits (getByByteN).
 */
public enum BeaconFrequency {
    MS_100(100), MS_200(200), MS_300(300), MS_500(500), MS_1000(1000), MS_2000(2000),
    MS_5000(5000), MS_10000(10000), UNKNOWN(0);

    private final long interval;

    BeaconFrequency(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    static BeaconFrequency getByByte(byte value) {
        return byIndex(value & 0x0F);
    }

    static BeaconFrequency getByByteN(byte value) {
        return byIndex((value >> 4) & 0x0F);
    }

    private static BeaconFrequency byIndex(int index) {
        return index < UNKNOWN.ordinal() ? values()[index] : UNKNOWN;
    }
}
