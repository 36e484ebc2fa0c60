package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Finds a manufacturer-specific block (AD type 0xFF) of the given length whose data starts with
 * the company id (and the packet prefix, when one is given) in a BLE scan record. The packet's
 * fields start two bytes after the company id; those two bytes are the packet type and flags.
 */
abstract class PacketParser<T> {
    private static final int MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final byte[] companyId;
    private final byte[] prefix;
    private final int formatLength;

    PacketParser(byte[] companyId, byte[] prefix, int formatLength) {
        this.companyId = companyId;
        this.prefix = prefix;
        this.formatLength = formatLength;
    }

    public abstract T parsePacket(byte[] data, int offset);

    /**
     * Returns null when the record holds no matching block.
     */
    public T parse(byte[] scanRecord) {
        int index = 0;
        while (index + 1 < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0) {
                break;
            }
            int data = index + 2;
            if (length == formatLength && index + length < scanRecord.length
                    && (scanRecord[index + 1] & 0xFF) == MANUFACTURER_SPECIFIC_DATA
                    && startsWith(scanRecord, data, companyId)
                    && (prefix == null || startsWith(scanRecord, data + companyId.length, prefix))) {
                return parsePacket(scanRecord, data + companyId.length + 2);
            }
            index += length + 1;
        }
        return null;
    }

    private static boolean startsWith(byte[] data, int offset, byte[] expected) {
        for (int i = 0; i < expected.length; i++) {
            if (data[offset + i] != expected[i]) {
                return false;
            }
        }
        return true;
    }
}
