/*
 * Reads the battery level from the standard Battery Service (0x180F) Battery Level characteristic
 * (0x2A19). isServiceSupported caches that characteristic from the gatt and reports support only
 * when it has both read and notify properties. onServicesInvalidated drops the cached
 * characteristic. readBattery depends on that cache being filled, so it follows a successful
 * support check.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.extensions.withBleRequestTimeout
import java.util.UUID
import kotlin.coroutines.resume
import no.nordicsemi.android.ble.common.callback.battery.BatteryLevelResponse

class BatteryService(basicManager: BasicManager) : BaseService(basicManager) {
    companion object {
        const val SERVICE_UUID = "0000180f-0000-1000-8000-00805f9b34fb"
        const val Characteristic_UUID = "00002a19-0000-1000-8000-00805f9b34fb"
    }

    private var characteristic: BluetoothGattCharacteristic? = null

    override fun isServiceSupported(gatt: BluetoothGatt): Boolean {
        characteristic = gatt.getService(UUID.fromString(SERVICE_UUID))
            ?.getCharacteristic(UUID.fromString(Characteristic_UUID))
        Log.e("BatteryService","characteristic:${characteristic}")
        return isCharacteristicPropertiesSupported(characteristic,
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
    }

    override fun onServicesInvalidated() {
        characteristic = null
    }

    /**
     * If the characteristic is not cached or the manager has been collected, the block returns
     * without resuming the continuation. The outcome then depends on withBleRequestTimeout.
     */
    suspend fun readBattery(tag: String = "readBattery") =
        withBleRequestTimeout<Int>(tag = tag) { continuation ->
            characteristic?.let {
                val manager = this@BatteryService.manager.get() ?: return@withBleRequestTimeout
                val response = manager.read(it, BatteryLevelResponse::class.java)
                continuation.resume(response.batteryLevel)
            } ?: return@withBleRequestTimeout
        }
}
