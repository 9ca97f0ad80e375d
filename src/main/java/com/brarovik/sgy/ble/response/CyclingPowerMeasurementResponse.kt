/*
 * Parses an 11-byte cycling power notification into nullable fields that only onDataReceived can
 * set. Each field is read at a fixed offset: the flag as a big-endian 16-bit value, the others
 * little-endian. Data of any other length goes to onInvalidDataReceived and leaves earlier values
 * as they were.
 */
package com.brarovik.sgy.ble.response

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse
import no.nordicsemi.android.ble.data.Data

class CyclingPowerMeasurementResponse : ProfileReadResponse() {
    var flag: Int? = null
        private set
    var power: Int? = null
        private set
    var balance: Int? = null
        private set
    var cadence: Int? = null
        private set
    var cadenceInterval: Int? = null
        private set
    var totalPower: Int? = null
        private set
    override fun onDataReceived(device: BluetoothDevice, data: Data) {
        super.onDataReceived(device, data)
        // Byte layout: 0-1 flag, 2-3 power, 4 balance, 5-6 cadence, 7-8 cadenceInterval, 9-10
        // totalPower. For example, bytes 2C 01 at offset 2 give power 300.
        if (data.size() == 11) {
            flag = data.getIntValue(Data.FORMAT_UINT16_BE, 0)
            power = data.getIntValue(Data.FORMAT_UINT16_LE, 2)
            balance = data.getIntValue(Data.FORMAT_UINT8, 4)
            cadence = data.getIntValue(Data.FORMAT_UINT16_LE, 5)
            cadenceInterval = data.getIntValue(Data.FORMAT_UINT16_LE, 7)
            totalPower = data.getIntValue(Data.FORMAT_UINT16_LE, 9)
        } else {
            onInvalidDataReceived(device, data)
        }
    }

    override fun toString(): String {
        return "CyclingPowerMeasurementResponse(flag=$flag, power=$power, balance=$balance, cadence=$cadence, cadenceInterval=$cadenceInterval, totalPower=$totalPower)"
    }
}
