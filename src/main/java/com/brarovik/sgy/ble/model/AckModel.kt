/*
 * Reads a one-byte acknowledgement packet into a boolean.
 */
package com.brarovik.sgy.ble.model

import com.brarovik.sgy.ble.data.Packet

import no.nordicsemi.android.ble.data.Data

class AckModel : BaseModel() {
    var ack = false
        private set

    override fun handle(packet: Packet) {
        // An empty packet gives null here, and null is not 1, so `ack` stays false.
        ack = Data(packet.data).getIntValue(Data.FORMAT_UINT8, 0) == 1
    }
}
