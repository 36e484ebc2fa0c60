/*
 * Decodes one beacon advertisement payload into a TGRPacket by reading fixed byte positions
 * relative to the caller's offset. The constructor hands the two-byte company id and the 27-byte
 * length to PacketParser. parsePacket reads the firmware version first, because a value of 41073
 * or more switches to the layout the code labels nRF52 and rereads several bytes. Big-endian
 * helpers turn byte runs into unsigned longs, so high values stay positive.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import org.apache.commons.codec.binary.Hex;

import java.util.Arrays;

/**
 * Parser for TGR beacon packets.
 */
class TGRPacketParser extends PacketParser<TGRPacket> {

    // Protocol constants
    private static final byte[] COMPANY_ID = { (byte)78, (byte)0x01 };
    private static final int FORMAT_LENGTH = 27;

    private static final int SERIAL_ID_OFFSET = 0;
    private static final int BEACON_ID_OFFSET = 4;
    private static final int GEO_HASH_OFFSET = 8;
    private static final int GEO_HASH_SIZE = 10;
    private static final int BEACON_STATUS_OFFSET = 18;
    /**
     * Byte 18 is shared with the status field: the whole byte feeds both BeaconStatus and
     * BeaconBattery, and its top bit gives the charging flag.
     */
    private static final int BEACON_BATTERY_OFFSET = 18;
    private static final byte BEACON_BATTERY_CHARGING_MASK = (byte)0x80;
    private static final int BEACON_FREQUENCY_OFFSET = 19;
    private static final int BEACON_FIRMWARE_OFFSET = 20;

    private static final byte PACKET_TYPE_MASK = 15; // last four bits
    /**
     * Bit 4 of the flag byte; parsePacket shifts the masked value right by 4 so the test compares
     * 0 or 1, and STARTUP_MASK is bit 5 with a shift of 5.
     */
    private static final byte SECURE_MASK      = (byte)(16 & 255); // 16 corresponds to the next 1 bit
    private static final byte STARTUP_MASK     = (byte)(32 & 255); // 32 corresponds to the next 1 bit
    private static final byte BEACON_NEW_BATTERY_MASK = 127; // low seven bits
    private static final int PACKET_TYPE_OFFSET = -2;
    private static final int STARTUP_FLAG_OFFSET = -2;
    /**
     * The flag byte sits two bytes before offset, so an offset below 2 makes the read throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int SECURE_FLAG_OFFSET = -2;
    /**
     * Byte 17 is also the last geohash byte (8 + 10 - 1), so in the newer layout one byte feeds
     * both values.
     */
    private static final int BEACON_NEW_BATTERY_OFFSET = 17;
    private static final int BEACON_MODE_OFFSET = 18;
    private static final int BEACON_LINE_FREQUENCY_OFFSET = 19;

    public TGRPacketParser() {
        super(COMPANY_ID, null, FORMAT_LENGTH);
    }

    /**
     * Parse an unsigned BigEndian 32-bit integer.
     */
    private static long parseBE4BytesAsLong(byte[] data, int offset) {
        // Masking with 0xFF stops sign extension, so 0xFF becomes 255 rather than -1. Example:
        // bytes 00 01 02 FF give 65536 + 512 + 255 = 66303.
        long l0 = (data[offset + 0] & 0xFF);
        long l1 = (data[offset + 1] & 0xFF);
        long l2 = (data[offset + 2] & 0xFF);
        long l3 = (data[offset + 3] & 0xFF);
        return (l0 << 24) | (l1 << 16) | (l2 << 8) | (l3 << 0);
    }

    /**
     * Parse an unsigned BigEndian 16-bit integer.
     */
    private static long parseBE2BytesAsLong(byte[] data, int offset) {
        // Two-byte version of the same decoding, giving 0 to 65535; bytes 01 02 give 258.
        long l0 = (data[offset + 0] & 0xFF);
        long l1 = (data[offset + 1] & 0xFF);
        return (l0 << 8) | (l1 << 0);
    }

    private static long parseSerialId(byte[] data, int offset) {
        return parseBE4BytesAsLong(data, offset);
    }

    private static long parseBeaconId(byte[] data, int offset) {
        return parseBE4BytesAsLong(data, offset);
    }

    private static long parseFirmwareVersion(byte[] data, int offset) {
        return parseBE2BytesAsLong(data, offset);
    }


    @Override
    public TGRPacket parsePacket(byte[] data, int offset) {
        long serialId = parseSerialId(data, offset + SERIAL_ID_OFFSET);
        long beaconId = parseBeaconId(data, offset + BEACON_ID_OFFSET);
        long firmwareVersion = parseFirmwareVersion(data, offset + BEACON_FIRMWARE_OFFSET);
        byte[] geoHash = Arrays.copyOfRange(data,
                offset + GEO_HASH_OFFSET,
                offset + GEO_HASH_OFFSET + GEO_HASH_SIZE);
        BeaconStatus beaconStatus = BeaconStatus.getByByte(data[offset + BEACON_STATUS_OFFSET]);
        BeaconBattery beaconBattery = BeaconBattery.getByByte(data[offset + BEACON_BATTERY_OFFSET]);
        BeaconFrequency beaconFrequency = BeaconFrequency.getByByte(data[offset + BEACON_FREQUENCY_OFFSET]);
        BeaconTxPower beaconTxPower = BeaconTxPower.getByByte(data[offset + BEACON_FREQUENCY_OFFSET], 4);
        // The byte is widened to 0..255 before the top bit is tested, so 0x85 gives true and 0x05
        // gives false.
        boolean beaconCharging = (data[offset + BEACON_BATTERY_OFFSET] & 0xff & BEACON_BATTERY_CHARGING_MASK) != 0;
        byte[] beaconDataBytes = Arrays.copyOfRange(data, 5, 31);
        // To return the values
        boolean isSecure = false;
        boolean isStartup = false;
        long newBatteryValue = 0;
        long beaconMode = 0;
        String beaconDataHex = new String(Hex.encodeHex(beaconDataBytes));
        String chip = "nRF51";
        BeaconFrequency newBeaconFrequency = BeaconFrequency.getByByte(data[offset + BEACON_FREQUENCY_OFFSET]);


        // The values set above belong to the older layout; this branch overwrites tx power, both
        // flags, battery, mode, chip label and both frequencies.
        if (firmwareVersion >= 41073){ // nRF52 firmware
            byte[] newBeaconDataBytes = Arrays.copyOfRange(data,
                    offset + SECURE_FLAG_OFFSET,
                    31);
            beaconDataHex = new String(Hex.encodeHex(newBeaconDataBytes));
            isStartup = ((data[offset + STARTUP_FLAG_OFFSET] ) & STARTUP_MASK) >>> 5 != 1;
            isSecure = ((data[offset + SECURE_FLAG_OFFSET] ) & SECURE_MASK) >>> 4 != 1;
            beaconTxPower = BeaconTxPower.getByByte(data[offset + BEACON_FREQUENCY_OFFSET - 3], 0); // Parsing to beaconTxPower data
            // Only the low seven bits are kept, giving 0 to 127; byte 0xE4 gives 100.
            newBatteryValue = (data[offset + BEACON_NEW_BATTERY_OFFSET]) & BEACON_NEW_BATTERY_MASK ;
            // Mode is the high nibble of byte 18, so 0x35 gives 3; the 0xFF mask keeps a negative
            // byte from shifting in sign bits.
            beaconMode = (data[offset + BEACON_MODE_OFFSET] & 0xFF) >>> 4;
            chip = "nRF52";
            beaconFrequency = BeaconFrequency.getByByteN(data[offset + BEACON_FREQUENCY_OFFSET]);
            newBeaconFrequency = BeaconFrequency.getByByte(data[offset + BEACON_LINE_FREQUENCY_OFFSET ]);
        }

        return new TGRPacket(serialId, beaconId, geoHash, beaconStatus, beaconBattery,
                beaconFrequency, beaconCharging, beaconDataHex, firmwareVersion,
                beaconTxPower, isSecure, isStartup, newBatteryValue, newBeaconFrequency, beaconMode, chip);


    }
}
