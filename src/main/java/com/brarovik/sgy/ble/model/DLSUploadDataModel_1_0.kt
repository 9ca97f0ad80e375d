/*
 * Decodes an upload packet into power, cadence, balance and per-side values at fixed offsets.
 */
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
        val data = Data(packet.data)
        // Two 16-bit little-endian values sit at offsets 0 and 2, and single bytes at 4–8. Each
        // call overwrites every field. With a 5-byte packet, only power, cadence and balance get
        // values, and the rest become null.
        power = data.getIntValue(Data.FORMAT_UINT16_LE, 0)
        cadence = data.getIntValue(Data.FORMAT_UINT16_LE, 2)
        leftRightBalance = data.getIntValue(Data.FORMAT_UINT8, 4)
        leftCadenceSmooth = data.getIntValue(Data.FORMAT_UINT8, 5)
        rightCadenceSmooth = data.getIntValue(Data.FORMAT_UINT8, 6)
        leftTorsionAvailability = data.getIntValue(Data.FORMAT_UINT8, 7)
        rightTorsionAvailability = data.getIntValue(Data.FORMAT_UINT8, 8)
    }
}
