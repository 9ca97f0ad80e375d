/*
 * Prints, as hex, the CRC-16 of three sample bytes, computed with the same parameters that Packet
 * uses.
 */
package com.brarovik.sgy.ble.data

import com.brarovik.sgy.extensions.hex
import com.brarovik.sgy.extensions.toByteArray
import no.nordicsemi.android.ble.common.util.CRC16

fun main(args: Array<String>) {
    val size = 3
    val data = byteArrayOf(0x19.toByte(), 0x9d.toByte(), 0xc3.toByte())
    val crc = CRC16.CRC(0x8005, 0xffff, data, 0, size, true, true, 0x0)
    println((crc.toByteArray(2, true)).hex)
}
