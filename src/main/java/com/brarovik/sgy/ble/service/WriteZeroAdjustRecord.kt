/*
 * Sends a getZeroAdjustRecord request with one zero byte as its payload, and awaitAdjustZeroRecord
 * collects the reply records.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic
import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager

suspend fun writeZeroAdjustRecord(manager: BasicManager, characteristic: BluetoothGattCharacteristic) {
    val packet = Packet(SgyCMD.getZeroAdjustRecord, byteArrayOf(0))
    // Returns once the write call returns, and nothing here waits for a reply.
    manager.write(characteristic, packet.toByteArray())
}
