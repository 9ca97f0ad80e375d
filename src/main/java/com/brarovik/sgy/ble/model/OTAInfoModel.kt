/*
 * Decodes an OTA info packet byte by byte into flags and a version string, reading each field only
 * when the payload is long enough, so a short packet leaves later fields unchanged.
 */
package com.brarovik.sgy.ble.model

import android.util.Log
import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.extensions.hex
import no.nordicsemi.android.ble.data.Data

class OTAInfoModel : BaseModel() {
    var isCanOTA: Boolean = false // 是否能够升级新版本
    var isCanFallback: Boolean = false // 是否能够升级老版本
    var fallbackVersion: String? = null

    override fun handle(packet: Packet) {
        val ota = Data(packet.data)
        Log.e("OTDInfoModel", ota.value?.hex.toString())

        if (ota.size() > 0) {
            isCanOTA = ota.getByte(0) == 1.toByte()
        }
        if (ota.size() > 1) {
            isCanFallback = ota.getByte(1) == 1.toByte()
        }
        if (ota.size() > 2) {
            // Everything from offset 2 onward is read as the version string.
            fallbackVersion = ota.getStringValue(2)
        }
    }
}
