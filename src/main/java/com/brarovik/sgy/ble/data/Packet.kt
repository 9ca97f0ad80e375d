/*
 * Builds and parses frames laid out as a 2-byte 0x55 0xaa header, a 2-byte command, a 2-byte
 * payload length, a 2-byte CRC-16 of the payload, and then the payload. from turns received Data
 * into a Packet. The public constructor builds a packet to send, and toByteArray writes it out in
 * the same field order.
 */
package com.brarovik.sgy.ble.data

import com.brarovik.sgy.extensions.toByteArray
import no.nordicsemi.android.ble.common.util.CRC16
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.data.Data.FORMAT_UINT16

class Packet private constructor() {

    val header = byteArrayOf(0x55, 0xaa.toByte())
    var cmd = SgyCMD.dataUpload
    /**
     * Int.MIN_VALUE marks length and crc as unset; a parsed packet keeps crc unset when the
     * checksum does not match, but it is still returned.
     */
    var dataLength = Int.MIN_VALUE
    var crc = Int.MIN_VALUE
    var data: ByteArray = ByteArray(0)

    companion object {
        fun from(data: Data): Packet? {
            if (data.size() >= 8 && data.getByte(0) to data.getByte(1) == 0x55.toByte() to 0xaa.toByte()) { //头不对的话直接不要了
                val packet = Packet()
                val cmdArray = byteArrayOf(
                    data.getByte(2) ?: 0,
                    data.getByte(3) ?: 0,
                )
                val dataLength = data.getIntValue(FORMAT_UINT16, 4)
                val crc = data.getIntValue(FORMAT_UINT16, 6)
                var payload: ByteArray = ByteArray(0)
                data.value?.let {
                    payload += it.sliceArray(8 until it.size)
                }
                // The payload must be exactly the declared length: an 11-byte frame that declares
                // length 3 passes, because 3 bytes follow offset 8.
                if (dataLength == null || payload.size != dataLength) { //长度不对,不要
                    return null
                }
                // An unrecognised command leaves cmd at its dataUpload default.
                SgyCMD.from(cmdArray)?.let {
                    packet.cmd = it
                }
                packet.dataLength = dataLength
                // crc校验
                val payloadCrc = CRC16.CRC(0x8005, 0xffff, payload, 0, payload.size, true, true, 0x0)
                if (crc != null && payloadCrc == crc) {
                    packet.crc = crc
                }
                packet.data = payload
                return packet
            } else {
                return null
            }
        }
    }

    constructor(cmd: SgyCMD, data: ByteArray) : this() {
        this.cmd = cmd
        this.data = data
        dataLength = data.size
        crc = CRC16.CRC(0x8005, 0xffff, data, 0, data.size, true, true, 0x0)
    }

    fun toByteArray(): ByteArray {
        return byteArrayOf().plus(header).plus(cmd.array)
            .plus(dataLength.toByteArray(2, false))
            .plus(crc.toByteArray(2, false))
            .plus(data)
    }
}
