/*
 * Splits a scan record into advertising blocks keyed by AD type; the first block of a type wins,
 * and a zero length ends parsing.
 */
package com.brarovik.sgy.ble

// Advertising data of a scan record: [len][type][data] blocks, looked up by AD type.
class Gap private constructor(private val blocks: Map<Int, Block>) {
    class Block(val type: Int, val value: ByteArray)

    fun get(type: Int) = blocks[type]

    companion object {
        fun from(bytes: ByteArray): Gap {
            val blocks = mutableMapOf<Int, Block>()
            var i = 0
            while (i + 1 < bytes.size) {
                val len = bytes[i].toInt() and 0xFF
                if (len == 0) break
                val type = bytes[i + 1].toInt() and 0xFF
                // Length counts the type byte: len 5 at i 0 puts data at bytes 2..5, clamped if
                // the record ends early.
                if (type !in blocks) blocks[type] = Block(type, bytes.copyOfRange(i + 2, minOf(i + 1 + len, bytes.size)))
                i += len + 1
            }
            return Gap(blocks)
        }
    }
}
