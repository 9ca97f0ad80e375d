/*
 * Three hardware revisions, each paired with a fixed string value.
 */
package com.brarovik.sgy.ble.data

enum class HardwareVersion(val value: String) {
    DLS_1_0("DLS_V1.0"),
    AXO_2_0("PM"),
    JT_1_0("JT"),
}
