/*
 * Sends the ratioFactor command with an integer payload to the given GATT characteristic through
 * BasicManager's write.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.extensions.toByteArray

/**发送设置单点自适应接收补偿系数*/
suspend fun BasicManager.writeAdjustPower(
    value: Int,
    char: BluetoothGattCharacteristic
) {
    // The value is encoded as a 2-byte payload, wrapped in a Packet, then serialized for writing.
    write(char, Packet(SgyCMD.ratioFactor, value.toByteArray(2, false)).toByteArray())
}
