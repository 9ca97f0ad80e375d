/*
 * Exposes a device's cycling power measurements as a shared flow. isServiceSupported caches the
 * measurement and control point characteristics and reports support only when the control point
 * allows writes and the measurement allows notifications. initialize must run after a successful
 * isServiceSupported: it subscribes to measurement notifications and re-emits each parsed response
 * into flow. onServicesInvalidated drops the cached characteristics, so a later initialize
 * subscribes to nothing until support is checked again.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.ble.response.CyclingPowerMeasurementResponse

import java.util.UUID

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class CyclingPowerService(basicManager: BasicManager) : BaseService(basicManager) {

    private var cyclingPowerMeasurementGattCharacteristic: BluetoothGattCharacteristic? = null
    private var cyclingPowerControlPointGattCharacteristic: BluetoothGattCharacteristic? = null


    private val ServiceUUID = UUID.fromString("00001818-0000-1000-8000-00805f9b34fb")
    private val CyclingPowerMeasurement = UUID.fromString("00002a63-0000-1000-8000-00805f9b34fb")
    private val CyclingPowerControlPoint = UUID.fromString("00002a66-0000-1000-8000-00805f9b34fb")

    /**
     * No replay and an Int.MAX_VALUE extra buffer, so tryEmit does not fail for lack of space;
     * values emitted while nobody collects are lost.
     */
    val flow =
            MutableSharedFlow<CyclingPowerMeasurementResponse>(0, Int.MAX_VALUE, BufferOverflow.SUSPEND)

    override fun isServiceSupported(gatt: BluetoothGatt): Boolean {
        val service = gatt.getService(ServiceUUID)
        cyclingPowerControlPointGattCharacteristic = service?.getCharacteristic(CyclingPowerControlPoint)
        cyclingPowerMeasurementGattCharacteristic = service?.getCharacteristic(CyclingPowerMeasurement)

        return isCharacteristicPropertiesSupported(cyclingPowerControlPointGattCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE) &&
                isCharacteristicPropertiesSupported(cyclingPowerMeasurementGattCharacteristic,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY)
    }

    override fun onServicesInvalidated() {
        cyclingPowerMeasurementGattCharacteristic = null
        cyclingPowerControlPointGattCharacteristic = null
    }

    override fun initialize() {
        super.initialize()

        // Inside collect, it is the parsed response, not the characteristic.
        cyclingPowerMeasurementGattCharacteristic?.let {

            serviceScope.launch {
                manager.get()?.setNotification(
                        it, CyclingPowerMeasurementResponse::class.java, false)?.collect {
                    flow.tryEmit(it)
                }
            }

        }
    }

    override fun onDisconnected() {
        super.onDisconnected()


    }


}
