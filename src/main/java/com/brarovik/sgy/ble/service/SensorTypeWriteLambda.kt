/*
 * Sends the sensor-type query through the manager. The query is a packet with command getSensor
 * and a single zero byte, written to the given characteristic. Nothing here reads the reply.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic
import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager

private class SensorTypeWriteLambda(
    private val manager: BasicManager, val characteristic: BluetoothGattCharacteristic
) {
    suspend operator fun invoke() {
        manager.write(
            characteristic, Packet(SgyCMD.getSensor, byteArrayOf(0)).toByteArray()
        )
    }
}
