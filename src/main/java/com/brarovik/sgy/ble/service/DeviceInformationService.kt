/*
 * Reads the manufacturer name, hardware revision and firmware revision strings from a device.
 * isServiceSupported caches the three characteristics and reports support only if each one is
 * readable. getDeviceInfo reads the cached characteristics one after another and combines the
 * results into a DeviceInformation, all under a single BleConfig.TIME_OUT limit.
 * onServicesInvalidated clears the cache, so a later getDeviceInfo returns null fields until
 * isServiceSupported runs again.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log

import com.brarovik.sgy.ble.BleConfig
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.ble.response.StringResponse
import com.brarovik.sgy.extensions.withTimeoutThrow
import com.brarovik.sgy.model.DeviceInformation

import java.util.UUID

import kotlin.coroutines.resume

import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine

class DeviceInformationService(basicManager: BasicManager) : BaseService(basicManager) {

    companion object {
        val ServiceUUID: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        val ManufacturerNameCharacteristicUUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb")
        val HardwareRevisionCharacteristicUUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb")
        val FirmwareRevisionCharacteristicUUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")

    }

    private var manufacturerNameCharacteristic: BluetoothGattCharacteristic? = null
    private var hardwareRevisionCharacteristic: BluetoothGattCharacteristic? = null
    private var firmwareRevisionCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Each check is stored in its own value before they are combined, so all three characteristic
     * fields are assigned even when an earlier one is unsupported.
     */
    override fun isServiceSupported(gatt: BluetoothGatt): Boolean {
        val service = gatt.getService(ServiceUUID)

        manufacturerNameCharacteristic = service?.getCharacteristic(ManufacturerNameCharacteristicUUID)
        val manufacturerNameSupported = isCharacteristicPropertiesSupported(manufacturerNameCharacteristic, BluetoothGattCharacteristic.PROPERTY_READ)

        hardwareRevisionCharacteristic = service?.getCharacteristic(HardwareRevisionCharacteristicUUID)
        val hardwareRevisionSupported = isCharacteristicPropertiesSupported(hardwareRevisionCharacteristic, BluetoothGattCharacteristic.PROPERTY_READ)

        firmwareRevisionCharacteristic = service?.getCharacteristic(FirmwareRevisionCharacteristicUUID)
        val firmwareRevisionSupported = isCharacteristicPropertiesSupported(firmwareRevisionCharacteristic, BluetoothGattCharacteristic.PROPERTY_READ)

        return manufacturerNameSupported && hardwareRevisionSupported && firmwareRevisionSupported
    }

    override fun onServicesInvalidated() {
        manufacturerNameCharacteristic = null
        firmwareRevisionCharacteristic = null
        hardwareRevisionCharacteristic = null
    }

    /**
     * The timeout covers the three reads together, not each read separately.
     */
    suspend fun getDeviceInfo() = withTimeoutThrow(BleConfig.TIME_OUT) {
        return@withTimeoutThrow suspendCancellableCoroutine<DeviceInformation> { continuation ->
            manager.get()?.apply {
                async {
                    // A characteristic that is not cached is not read, and its field in the result
                    // is null; each read finishes before the next one starts.
                    val manufacturerName = manufacturerNameCharacteristic?.let {
                        read(it, StringResponse::class.java).value
                    }

                    val hardwareRevision = hardwareRevisionCharacteristic?.let {
                        read(it, StringResponse::class.java).value
                    }

                    val firmwareRevision = firmwareRevisionCharacteristic?.let {
                        read(it, StringResponse::class.java).value
                    }

                    Log.e("DeviceInfoService", "$manufacturerName-$hardwareRevision-$firmwareRevision")

                    // Resumes with whatever was read; a null characteristic does not stop the
                    // other reads from completing.
                    continuation.resume(DeviceInformation(manufacturerName, hardwareRevision, firmwareRevision))
                }
            }
        }
    }
}
