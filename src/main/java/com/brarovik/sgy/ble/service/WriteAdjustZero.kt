/*
 * Sends the zeroAdjust command to the given characteristic, using a payload derived from the
 * current time.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.extensions.toByteArray

/**发送设备调零命令*/
suspend fun BasicManager.writeAdjustZero(
    char: BluetoothGattCharacteristic
) {
    // 负载：当前时间(毫秒)除以1000000，取3字节
    val value = System.currentTimeMillis() / 1000000
    // Integer division gives, for example, 1,234,567,890,123 ms → 1,234,567, which is encoded in 3
    // bytes.
    write(char, Packet(SgyCMD.zeroAdjust, value.toByteArray(3, false)).toByteArray())
}
