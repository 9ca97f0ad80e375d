/*
 * Holds BLE constants: log level INFO and a five-second timeout in milliseconds.
 */
package com.brarovik.sgy.ble

import android.util.Log

object BleConfig {
    const val LOG_LEVEL = Log.INFO
    const val TIME_OUT = 1000 * 5L
}
