package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Transmit power in dBm, read from the four bits starting at the given shift of a byte.
 */
public enum BeaconTxPower {
    DBM_MINUS_40(-40), DBM_MINUS_30(-30), DBM_MINUS_20(-20), DBM_MINUS_16(-16), DBM_MINUS_12(-12),
    DBM_MINUS_8(-8), DBM_MINUS_4(-4), DBM_0(0), DBM_PLUS_4(4), UNKNOWN(0);

    private final long dbm;

    BeaconTxPower(long dbm) {
        this.dbm = dbm;
    }

    public long getDbm() {
        return dbm;
    }

    static BeaconTxPower getByByte(byte value, int shift) {
        int index = (value >> shift) & 0x0F;
        return index < UNKNOWN.ordinal() ? values()[index] : UNKNOWN;
    }
}
