/*
 * Builds a Packet from the prepareOTA command and a single zero byte, serializes it, and passes
 * the bytes to the manager's write for the characteristic.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic
import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager

// Writes the prepareOTA command packet to the given characteristic.
internal suspend fun CustomDLSService_1_0.writePrepareOTA(basicManager: BasicManager, characteristic: BluetoothGattCharacteristic) {
    val packet = Packet(SgyCMD.prepareOTA, ByteArray(1) { 0x00 })
    val data = packet.toByteArray()
    basicManager.write(characteristic, data)
}
