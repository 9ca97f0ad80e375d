/*
 * Frames a command and its payload as a Packet, serializes it, and hands the bytes to the manager
 * for writing to the given characteristic.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager

internal suspend fun writePacket(
    cmd: SgyCMD,
    data: ByteArray,
    manager: BasicManager,
    characteristic: BluetoothGattCharacteristic
) {
    val packet = Packet(cmd, data)
    val byteArray = packet.toByteArray()
    manager.write(characteristic, byteArray)
}
