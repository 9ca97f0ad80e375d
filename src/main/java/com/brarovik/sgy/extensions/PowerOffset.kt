/*
 * Below 1000 the minus sign comes from the number itself: 995 gives "-0.5%", and 1000 gives
 * "0.0%".
 */
package com.brarovik.sgy.extensions

/** A power ratio in tenths of a percent (1000 = 100 %) as its offset, e.g. 1050 -> "+5.0%". */
@JvmName("powerOffsetOf")
fun toPowerOffset(value: Int): String {
    val offset = (value - 1000) / 10f
    return if (offset > 0) "+$offset%" else "$offset%"
}

fun Int.toPowerOffset() = toPowerOffset(this)
