/*
 * Hands each notification to the base response first, then keeps the parsed frame; an unparseable
 * one is reported invalid and leaves packet as before.
 */
package com.brarovik.sgy.ble.response

import android.bluetooth.BluetoothDevice
import com.brarovik.sgy.ble.data.Packet
import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse
import no.nordicsemi.android.ble.data.Data

// A notification of the custom service: one 55 AA frame, valid only when Packet.from parses it.
class DLSNotificationResponse_1_0 : ProfileReadResponse() {
    /**
     * Unset until a frame parses; reading it earlier throws.
     */
    lateinit var packet: Packet

    override fun onDataReceived(device: BluetoothDevice, data: Data) {
        super.onDataReceived(device, data)
        Packet.from(data)?.let { packet = it } ?: onInvalidDataReceived(device, data)
    }
}
