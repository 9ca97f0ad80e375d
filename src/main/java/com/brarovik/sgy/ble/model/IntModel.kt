/*
 * Reads the payload's first byte unsigned into value, so 0xFF gives 255, replacing whatever an
 * earlier reply set.
 */
package com.brarovik.sgy.ble.model

import com.brarovik.sgy.ble.data.Packet
import no.nordicsemi.android.ble.data.Data

// A reply holding one u8 value (sensor type, pair state); 0 when the payload is empty.
class IntModel : BaseModel() {
    var value = 0

    override fun handle(packet: Packet) {
        value = Data(packet.data).getIntValue(Data.FORMAT_UINT8, 0) ?: 0
    }
}
