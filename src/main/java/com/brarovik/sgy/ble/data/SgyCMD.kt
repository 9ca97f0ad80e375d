/*
 * Each command owns the two-byte key [code, 0], which from matches against a received pair by
 * content. Because aliases are the primary entries, from reports the primary name: [0xB1, 0] gives
 * canOTA, never prepareOTA.
 */
package com.brarovik.sgy.ble.data

// Command codes of the 55 AA frames (the shared contract); aliases are the same instance.
enum class SgyCMD(code: Int) {
    canOTA(0xB1), resetAdjustPower(0xB2), adjustPower(0xB3), adjustZero(0xB4),
    fetchAdjustZeroRecord(0xB5), getScaleFactor(0xB6), dataUpload(0xB7), dataUploadToggle(0xB9),
    getSensorType(0xBA), setSensorType(0xBB), getPairState(0xBC), setPairState(0xBD),
    getDeviceState(0xC0), fixHitch(0xC1), checkFixHitch(0xC2), getTorqueData(0xC3), getSensorData(0xC5);

    /**
     * The code is stored as a signed byte, 0xB1 as -79.
     */
    val array = byteArrayOf(code.toByte(), 0)

    companion object {
        val prepareOTA = canOTA
        val getFallbackVersion = canOTA
        val resetRatioFactor = resetAdjustPower
        val ratioFactor = adjustPower
        val zeroAdjust = adjustZero
        val getZeroAdjustRecord = fetchAdjustZeroRecord
        val getSensor = getSensorType
        val setSensor = setSensorType
        val detection = getDeviceState
        val isCharging = getDeviceState
        val fixHitchResp = checkFixHitch

        // Null for an unknown code or for any second byte other than 0.
        fun from(array: ByteArray) = entries.find { it.array.contentEquals(array) }
    }
}
