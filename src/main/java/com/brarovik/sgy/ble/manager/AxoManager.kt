/*
 * Manager that adds a cycling power service. The lazy property creates and attaches it only once,
 * and init forces that during construction, before it reads dlsServiceV10 and batteryService.
 */
package com.brarovik.sgy.ble.manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.brarovik.sgy.ble.service.CyclingPowerService

/***
 *设备2.0
 */
class AxoManager(
    context: Context,
    device: BluetoothDevice
) :
    CompatibleManager(context, device) {

    val cyclingPowerService by lazy {
        val service = CyclingPowerService(this)
        attach(service)
        service
    }

    init {
        cyclingPowerService
        dlsServiceV10
        batteryService
    }
}
