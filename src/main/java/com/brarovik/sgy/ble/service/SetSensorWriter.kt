/*
 * Sends a setSensor packet carrying the type as its only byte, while SetSensorCollector separately
 * waits for the matching reply.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager

class SetSensorWriter(
    private val type: Int,
    private val manager: BasicManager,
    private val characteristic: BluetoothGattCharacteristic
) {
    suspend operator fun invoke() {
        val packet = Packet(
            SgyCMD.setSensor,
            byteArrayOf(
                type.toByte()
            )
        )
        // The Data returned by the write is dropped, and a type above 255 loses its high bits in
        // toByte.
        manager.write(characteristic, packet.toByteArray())
    }
}
