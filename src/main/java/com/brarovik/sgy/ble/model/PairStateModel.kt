/*
 * Maps the first payload byte to the PairState with that byte; no match sets null, while an empty
 * payload keeps the previous state.
 */
package com.brarovik.sgy.ble.model

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.PairState
import no.nordicsemi.android.ble.data.Data

class PairStateModel: BaseModel() {
    var state:PairState? = null
    override fun handle(packet: Packet) {
        val data = Data(packet.data)
        data.getByte(0)?.let {
            state = PairState.values().find { ps -> ps.byte == it }
        }
    }
}
