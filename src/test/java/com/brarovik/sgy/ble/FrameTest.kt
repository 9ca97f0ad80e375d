/*
 * Checks the byte-level protocol. Packet builds and parses 55 AA frames, and PacketDataMerger
 * joins notification pieces into whole frames. SgyCMD maps command bytes, and Gap splits an
 * advertising record into typed blocks. As the first test shows, a frame holds the two header
 * bytes, a two-byte command code, a little-endian u16 payload length, the little-endian CRC and
 * then the payload.
 */
package com.brarovik.sgy.ble

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.PacketDataMerger
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.AdjustZeroRecordModel
import com.brarovik.sgy.ble.model.ScaleFactorModel
import com.brarovik.sgy.extensions.deviceType
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.data.DataStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

// The 55 AA frames, the notification merger, the command codes and the advertising blocks.
class FrameTest {
    /**
     * Takes ints so that bytes above 0x7F can be written as 0xAA; toByte keeps the low eight bits.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    // Feeds notifications to the merger as Nordic's ValueChangedCallback does; returns the merged frames.
    private fun merge(vararg pieces: ByteArray): List<Packet?> {
        val out = mutableListOf<Packet?>()
        var buffer = DataStream()
        var index = 0
        val merger = PacketDataMerger()
        // index counts the pieces of the frame being built; when merge returns true, the buffer
        // ends there, whole or not, and the next piece starts a fresh buffer.
        for (piece in pieces) if (merger.merge(buffer, piece, index++)) {
            // A buffer that does not parse as a frame is kept as null.
            out += Packet.from(buffer.toData()); buffer = DataStream(); index = 0
        }
        return out
    }

    // Five zero records (u16 value, u24 time), as the device answers B5.
    private val records = Packet(SgyCMD.fetchAdjustZeroRecord, (0 until 5).flatMap { listOf(0x10 + it, 0, 0xA0, 0xF0, 0x19) }
        .map { it.toByte() }.toByteArray()).toByteArray()

    @Test
    fun requestFrameHasHeaderCodeLengthAndModbusCrc() {
        // CRC-16/MODBUS check value of "123456789" is 0x4B37, sent little-endian.
        val frame = Packet(SgyCMD.getScaleFactor, "123456789".toByteArray()).toByteArray()
        // Bytes 6 and 7 are the CRC, which comes before the payload.
        assertArrayEquals(bytes(0x55, 0xAA, 0xB6, 0x00, 0x09, 0x00, 0x37, 0x4B), frame.copyOf(8))
    }

    @Test
    fun replyFrameParsesAndBadCrcIsMarked() {
        // E8 03 is 1000 little-endian, the value ScaleFactorModel reads.
        val good = Packet(SgyCMD.getScaleFactor, bytes(0xE8, 0x03)).toByteArray()
        val packet = Packet.from(Data(good))!!
        assertSame(SgyCMD.getScaleFactor, packet.cmd)
        assertEquals(1000, ScaleFactorModel().apply { handle(packet) }.value)
        assertNotEquals(Int.MIN_VALUE, packet.crc)
        // Byte 6 is the CRC's low byte; changing it still parses the frame but marks crc as
        // Int.MIN_VALUE.
        val bad = good.copyOf().also { it[6] = (it[6] + 1).toByte() }
        assertEquals(Int.MIN_VALUE, Packet.from(Data(bad))!!.crc)
        // Wrong header, or a payload shorter than declared: no frame.
        assertNull(Packet.from(Data(good.copyOf().also { it[0] = 0 })))
        assertNull(Packet.from(Data(good.copyOf(good.size - 1))))
    }

    @Test
    fun splitFrameIsJoined() {
        // Five 5-byte records make 25 payload bytes, plus 8 bytes of header, code, length and CRC:
        // 33.
        assertEquals(33, records.size)
        // The first piece is 20 bytes, the size of a notification at the default ATT MTU; the
        // second holds the remaining 13.
        val joined = merge(records.copyOfRange(0, 20), records.copyOfRange(20, 33))
        assertEquals(1, joined.size)
        val model = AdjustZeroRecordModel().apply { handle(joined[0]!!) }
        // zeroPoint is each record's first u16, 0x10+i little-endian, and the records come out in
        // reverse of the payload order.
        assertEquals(listOf(0x14, 0x13, 0x12, 0x11, 0x10), model.records.map { it.zeroPoint })
    }

    @Test
    fun overLongOrBadHeaderEndsMerging() {
        val good = Packet(SgyCMD.getScaleFactor, bytes(0xE8, 0x03)).toByteArray()
        // The first piece has one byte too many and the second starts with 56 instead of 55; each
        // ends its buffer as null, and the third frame is still read.
        val joined = merge(good + bytes(0), bytes(0x56) + good.copyOfRange(1, good.size), good)
        assertEquals(listOf(null, null, SgyCMD.getScaleFactor), joined.map { it?.cmd })
    }

    @Test
    fun oldCodesKeepTheirValues() {
        // A command's code is the unsigned first byte of its array.
        val code = { cmd: SgyCMD -> cmd.array[0].toInt() and 0xFF }
        assertEquals(listOf(0xB1, 0xB2, 0xB3, 0xB4, 0xB5, 0xB6, 0xB7), listOf(SgyCMD.canOTA, SgyCMD.resetAdjustPower,
            SgyCMD.adjustPower, SgyCMD.adjustZero, SgyCMD.fetchAdjustZeroRecord, SgyCMD.getScaleFactor, SgyCMD.dataUpload).map(code))
        val codes = SgyCMD.entries.map(code)
        assertEquals(codes.size, codes.toSet().size)
        // Neither 0xB8 nor 0xC4 may be the first byte of any command.
        assertTrue(0xB8 !in codes && 0xC4 !in codes)
        for (cmd in SgyCMD.entries) assertSame(cmd, SgyCMD.from(cmd.array))
        // from gives null for bytes that match no command.
        assertNull(SgyCMD.from(bytes(0xB8, 0)))
    }

    @Test
    fun advertisingBlocksAreFoundByType() {
        val name = "DLS_L12345".toByteArray()
        // flags, complete name, manufacturer data, then the zero padding of a scan record.
        val record = bytes(2, 0x01, 0x06) + byteArrayOf(11, 0x09) + name + bytes(5, 0xFF, 'T'.code, '0'.code, 0xFF, '7'.code) + ByteArray(20)
        // Each block is a length byte counting the type byte and the value, then the type, then
        // the value, as in the BLE advertising format.
        val gap = Gap.from(record)
        assertArrayEquals(name, gap.get(0x09)!!.value)
        assertArrayEquals(bytes('T'.code, '0'.code, 0xFF, '7'.code), gap.get(0xFF)!!.value)
        assertArrayEquals(bytes(0x06), gap.get(0x01)!!.value)
        // No block of type 0x08 is present, so get gives null.
        assertNull(gap.get(0x08))
        // deviceType takes DLS from both the L name and the R_ name.
        assertEquals(listOf("DLS", "DLS"), listOf(String(name), "DLS_R_10012").map { it.deviceType })
        // A block that claims more than the record holds keeps what is there.
        assertArrayEquals(bytes(1, 2), Gap.from(bytes(9, 0xFF, 1, 2)).get(0xFF)!!.value)
    }
}
