package com.brarovik.sgy.ble.model

import com.brarovik.sgy.ble.data.Packet

import no.nordicsemi.android.ble.data.Data

class DLSUploadDataModel_1_0 : BaseModel() {
    var power: Int? = null
    var cadence: Int? = null
    var leftRightBalance: Int? = null
    var leftCadenceSmooth: Int? = null
    var rightCadenceSmooth: Int? = null
    var leftTorsionAvailability: Int? = null
    var rightTorsionAvailability: Int? = null


    override fun handle(packet: Packet) {
        // Little-endian layout: uint16 power at 0, uint16 cadence at 2, then one uint8 each at
        // offsets 4 to 8. A field becomes null when the packet is too short to hold it.
        val data = Data(packet.data)
        power = data.getIntValue(18, 0)
        cadence = data.getIntValue(18, 2)
        leftRightBalance = data.getIntValue(17, 4)
        leftCadenceSmooth = data.getIntValue(17, 5)
        rightCadenceSmooth = data.getIntValue(17, 6)
        leftTorsionAvailability = data.getIntValue(17, 7)
        rightTorsionAvailability = data.getIntValue(17, 8)
    }
}
