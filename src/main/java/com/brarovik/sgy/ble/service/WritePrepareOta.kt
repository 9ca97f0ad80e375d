/*
 * Sends a prepareOTA request with one zero byte as its payload, and awaitFallbackVersion reads the
 * reply.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic
import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager

suspend fun writePrepareOta(manager: BasicManager, characteristic: BluetoothGattCharacteristic) {
    val packet = Packet(SgyCMD.prepareOTA, byteArrayOf(0))
    // Nothing here waits for a reply.
    manager.write(characteristic, packet.toByteArray())
}
