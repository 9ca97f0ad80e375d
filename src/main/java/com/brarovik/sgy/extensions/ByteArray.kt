/*
 * Converts integers to byte arrays and formats bytes as hex text; the small main packs the current
 * time, divided by a million, into three bytes and prints it beside the raw value.
 */
package com.brarovik.sgy.extensions

import java.util.Locale

/**
 * Masking with 0xFF stops negative bytes printing as sign-extended digits, so [0x0A, -1] gives
 * "0A:FF"; an empty array gives an empty string.
 */
fun ByteArray.toHex(separator: String = ":") =
    joinToString(separator) { String.format("%02x", it.toInt() and 0xFF).uppercase(Locale.getDefault()) }

val ByteArray.hex get() = toHex()

/**
 * Index i takes the bits shifted right by i*8, so the result is little-endian:
 * 0x1234.toByteArray(2) gives [0x34, 0x12], and higher bytes beyond size are dropped.
 */
fun Int.toByteArray(size: Int, signed: Boolean = true): ByteArray {
    val bytes = ByteArray(size)
    for (i in size - 1 downTo 0) {
        if (signed && i != 0) {
            bytes[i] = ((this shr (i * 8)) and 0xff).toByte()
        } else {
            bytes[i] = (this shr (i * 8)).toByte()
        }
    }
    return bytes
}

fun Long.toByteArray(size: Int, signed: Boolean = true): ByteArray {
    val bytes = ByteArray(size)
    for (i in size - 1 downTo 0) {
        if (signed && i != 0) {
            bytes[i] = ((this shr (i * 8)) and 0xffL).toByte()
        } else {
            bytes[i] = (this shr (i * 8)).toByte()
        }
    }
    return bytes
}

suspend fun main(args: Array<String>) {
    val ts = System.currentTimeMillis()
    val tb = (ts / 1000000).toByteArray(3,false)
    println(ts.toString())
    println(tb.hex)
}
