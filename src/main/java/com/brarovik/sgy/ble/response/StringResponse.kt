/*
 * Lets the base response record the data, then decodes the whole value from offset 0; value stays
 * null until a read arrives.
 */
package com.brarovik.sgy.ble.response

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.response.ReadResponse

// A characteristic read as a string (device information).
class StringResponse : ReadResponse() {
    var value: String? = null

    override fun onDataReceived(device: BluetoothDevice, data: Data) {
        super.onDataReceived(device, data)
        value = data.getStringValue(0)
    }
}
