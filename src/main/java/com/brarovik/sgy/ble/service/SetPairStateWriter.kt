/*
 * Writes a setPairState packet whose only payload byte is the given type, and returns the Data
 * that the manager's write yields.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGattCharacteristic

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.manager.base.BasicManager

import no.nordicsemi.android.ble.data.Data

class SetPairStateWriter(
    private val type: Int,
    private val manager: BasicManager,
    private val characteristic: BluetoothGattCharacteristic
) {
    suspend operator fun invoke(): Data {
        // toByte keeps only the low eight bits, so a type of 257 is sent as 1.
        val packet = Packet(
            SgyCMD.setPairState,
            byteArrayOf(
                type.toByte()
            )
        )
        return manager.write(characteristic, packet.toByteArray())
    }
}
