/*
 * Tests TGRPacketParser on a single advertising record whose only varying part is the firmware
 * value in its last two bytes. The firmware value picks the chip layout: 0x0010 parses as nRF51
 * and 41073 as nRF52, and each layout reads battery, mode, frequency, power and flags differently.
 * A record without the TGR block must parse to null.
 */
package io.tangerine.beaconreceiver.android.sdk.service

import org.junit.Assert.assertEquals
import org.junit.Test

class TGRPacketParserTest {
    /** Flags F0 F1, serial 1, beacon 12345, geohash ending 05 E4, mode byte 30, frequency 01. */
    private fun record(firmware: Int) = byteArrayOf(2, 1, 6, 0x1B, -1, 0x4E, 1, -16, -15, 0, 0, 0, 1, 0, 0, 0x30, 0x39,
        1, 2, 3, 4, 5, 6, 7, 8, 5, -28, -80, 1, (firmware shr 8).toByte(), firmware.toByte())

    @Test
    fun nRF51Layout() {
        // parse returns a nullable packet, so !! makes a failed parse throw here.
        val packet = TGRPacketParser().parse(record(0x0010))!!
        // The firmware value 0x0010 reads back as 16, and this layout gives battery and mode 0.
        assertEquals(listOf(1L, 12345L, 16L, 0L, 0L), listOf(packet.serialId, packet.beaconId, packet.firmwareVersion, packet.newBatteryValue, packet.beaconMode))
        assertEquals("nRF51", packet.chip)
        // Fifty-two hex characters are twenty-six bytes of beacon data.
        assertEquals(52, packet.beaconDataHex.length)
        assertEquals(BeaconFrequency.MS_200, packet.beaconFrequency)
        assertEquals(true, packet.isCharging)
    }

    @Test
    fun nRF52LayoutFromFirmware41073() {
        val packet = TGRPacketParser().parse(record(41073))!!
        assertEquals("nRF52", packet.chip)
        // The last four hex characters, a071, are 41073 written high byte first, as record places
        // it.
        assertEquals("f0f10000000100003039" + "010203040506070805e4" + "b001a071", packet.beaconDataHex)
        assertEquals(listOf(false, false), listOf(packet.isStartup, packet.isSecure))
        // battery 0xE4 & 0x7F; mode from the high nibble of B0 without sign extension
        assertEquals(listOf(100L, 11L), listOf(packet.newBatteryValue, packet.beaconMode))
        assertEquals(BeaconTxPower.DBM_MINUS_8, packet.txPower)
    }

    @Test
    fun recordWithoutTgrBlockGivesNull() {
        // On a record without the block, parse returns null rather than throwing.
        assertEquals(null, TGRPacketParser().parse(byteArrayOf(2, 1, 6, 3, -1, 0x4C, 0)))
    }
}
