/*
 * Reads the first two payload bytes little-endian, so E8 03 gives 1000, replacing value on every
 * reply, including with null.
 */
package com.brarovik.sgy.ble.model

import com.brarovik.sgy.ble.data.Packet
import no.nordicsemi.android.ble.data.Data

// The power offset (scale factor) reply: u16 LE in 0.1 % (1000 = 100 %); null when too short.
class ScaleFactorModel : BaseModel() {
    var value: Int? = null

    override fun handle(packet: Packet) {
        value = Data(packet.data).getIntValue(Data.FORMAT_UINT16_LE, 0)
    }
}
