/*
 * String helpers: deviceId keeps only digits, deviceType strips side markers and digits, so
 * "JT_L_60201" gives "JT".
 */
package com.brarovik.sgy.extensions

val String.deviceId: String
    get() = replace(Regex("\\D+"), "")

val String.deviceType: String
    get() = replace(Regex("(_L_?|[0-9])+"), "").replace(Regex("(_R_?|[0-9])+"), "").replace(Regex("[0-9]+"), "")

fun main(args: Array<String>) {
    println("JT_L_60201".deviceType)
}
