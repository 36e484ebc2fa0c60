/*
 * Immutable value holding the fields decoded from one TGR advertisement; its package-private
 * constructor lets only code in this package build one. BeaconReceiverService matches listed
 * beacons by beaconId and copies status, battery, power, frequencies, firmware, mode, chip and
 * security into its battery log.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * One decoded TGR advertisement.
 */
public class TGRPacket {
    private final long serialId;
    /**
     * Compared with the action list's beacon ids, and used as the key of the service's samples,
     * present and lastSeen maps.
     */
    private final long beaconId;
    private final byte[] geoHash;
    private final BeaconStatus beaconStatus;
    private final BeaconBattery beaconBattery;
    private final BeaconFrequency beaconFrequency;
    /**
     * When true, the battery log sends "CHARGING" in place of the status name.
     */
    private final boolean charging;
    /**
     * Sent as it is in the battery log.
     */
    private final String beaconDataHex;
    private final long firmwareVersion;
    private final BeaconTxPower txPower;
    private final boolean secure;
    private final boolean startup;
    /**
     * Reported in the battery log only when chip is "nRF52"; packets from other chips send the
     * beaconBattery name in its place.
     */
    private final long newBatteryValue;
    private final BeaconFrequency lineBeaconFrequency;
    private final long beaconMode;
    /**
     * Compared with "nRF52" to choose the battery value format.
     */
    private final String chip;

    TGRPacket(long serialId, long beaconId, byte[] geoHash, BeaconStatus beaconStatus,
              BeaconBattery beaconBattery, BeaconFrequency beaconFrequency, boolean charging,
              String beaconDataHex, long firmwareVersion, BeaconTxPower txPower, boolean secure,
              boolean startup, long newBatteryValue, BeaconFrequency lineBeaconFrequency,
              long beaconMode, String chip) {
        this.serialId = serialId;
        this.beaconId = beaconId;
        this.geoHash = geoHash;
        this.beaconStatus = beaconStatus;
        this.beaconBattery = beaconBattery;
        this.beaconFrequency = beaconFrequency;
        this.charging = charging;
        this.beaconDataHex = beaconDataHex;
        this.firmwareVersion = firmwareVersion;
        this.txPower = txPower;
        this.secure = secure;
        this.startup = startup;
        this.newBatteryValue = newBatteryValue;
        this.lineBeaconFrequency = lineBeaconFrequency;
        this.beaconMode = beaconMode;
        this.chip = chip;
    }

    public long getSerialId() { return serialId; }
    public long getBeaconId() { return beaconId; }
    public BeaconStatus getBeaconStatus() { return beaconStatus; }
    public BeaconBattery getBeaconBattery() { return beaconBattery; }
    public BeaconFrequency getBeaconFrequency() { return beaconFrequency; }
    public boolean isCharging() { return charging; }
    public String getBeaconDataHex() { return beaconDataHex; }
    public long getFirmwareVersion() { return firmwareVersion; }
    public BeaconTxPower getTxPower() { return txPower; }
    public boolean isSecure() { return secure; }
    public boolean isStartup() { return startup; }
    public long getNewBatteryValue() { return newBatteryValue; }
    public BeaconFrequency getLineBeaconFrequency() { return lineBeaconFrequency; }
    public long getBeaconMode() { return beaconMode; }
    public String getChip() { return chip; }
}
