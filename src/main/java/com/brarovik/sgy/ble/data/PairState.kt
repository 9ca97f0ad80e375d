/*
 * Five pairing states, each carrying a byte code from 1 to 5.
 */
package com.brarovik.sgy.ble.data

enum class PairState(val byte: Byte) {
    StartScan(1),
    Scanning(2),
    Paired(3),
    PairSuccess(4),
    Disconnected(5),
}
