package com.brarovik.sgy.model

/**
 * Integer.MIN_VALUE and empty strings mark values not yet read.
 */
data class BasicInfoModel(
    // RSSI
    var rssi: Int = Integer.MIN_VALUE,
    // hardware version
    var hardwareVersion: String = "",
    // firmware version
    var firmwareVersion: String = "",
    // battery remaining capacity
    var battery: Int = Integer.MIN_VALUE,
    // power offset
    var powerOffset: Int = Integer.MIN_VALUE
)
