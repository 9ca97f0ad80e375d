/*
 * Turns a raw two-byte reply into one of four outcomes. Three exact byte patterns become Fail,
 * Charging and Vertical, and any other bytes are read as a little-endian signed 16-bit value
 * inside Success.
 */
package com.brarovik.sgy.constans

import no.nordicsemi.android.ble.data.Data

sealed class AdjustZeroResult {
    data class Success(val value: Int) : AdjustZeroResult()
    object Fail : AdjustZeroResult()
    object Vertical : AdjustZeroResult()
    object Charging : AdjustZeroResult()

    companion object {
        /**
         * A marker only matches at exactly two bytes, so a longer array that starts FF FF still
         * reaches Success. For example, bytes 0x10 0x00 give Success(16), and a null parse falls
         * back to 0.
         */
        fun from(value: ByteArray): AdjustZeroResult {
            return when {
                value.contentEquals(byteArrayOf(0xFF.toByte(), 0xFF.toByte())) -> {
                    Fail
                }

                value.contentEquals(byteArrayOf(0xFE.toByte(), 0xFF.toByte())) -> {
                    Charging
                }

                value.contentEquals(byteArrayOf(0xFD.toByte(), 0xFF.toByte())) -> {
                    Vertical
                }

                else -> {
                    Success(Data(value).getIntValue(Data.FORMAT_SINT16_LE, 0x0000) ?: 0)
                }
            }
        }
    }
}
