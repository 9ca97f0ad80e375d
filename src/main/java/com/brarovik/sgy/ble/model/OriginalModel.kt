/*
 * Keeps the raw packet payload wrapped as Data, replacing it on each handle call.
 */
package com.brarovik.sgy.ble.model

import com.brarovik.sgy.ble.data.Packet
import no.nordicsemi.android.ble.data.Data

class OriginalModel : BaseModel() {
    var value:Data? = null
    override fun handle(packet: Packet) {
        value = Data(packet.data)
    }
}
