/*
 * Sends the resetRatioFactor command with a single zero payload byte to the given characteristic
 * when invoked.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager

class ResetAdjustPowerWriter(
    private val manager: BasicManager,
    private val characteristic: BluetoothGattCharacteristic
) {
    suspend operator fun invoke() {
        val packet = Packet(
            SgyCMD.resetRatioFactor, byteArrayOf(0x00)
        )
        // Suspends in the manager's write, and the returned value is dropped, unlike in
        // SetPairStateWriter.
        manager.write(characteristic, packet.toByteArray())
    }
}
