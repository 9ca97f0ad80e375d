/*
 * Carries the serial, device id and optional slide flag parsed from advertising data.
 */
package com.brarovik.sgy.model

data class ScanRecordInfo(
    val productSN: String,
    val deviceId: String,
    val isDoubleSlide: Boolean?
)
