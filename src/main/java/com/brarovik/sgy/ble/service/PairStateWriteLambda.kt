/*
 * Sends the pair-state query through the manager. The query is a packet with command getPairState
 * and a single zero byte, written to the given characteristic. Nothing here waits for or reads a
 * reply.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic
import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager

private class PairStateWriteLambda(
    private val manager: BasicManager, val characteristic: BluetoothGattCharacteristic
) {
    suspend operator fun invoke() {
        manager.write(
            characteristic, Packet(SgyCMD.getPairState, byteArrayOf(0)).toByteArray()
        )
    }
}
