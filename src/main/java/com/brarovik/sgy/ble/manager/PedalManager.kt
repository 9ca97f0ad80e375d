/*
 * Reads batteryService and then dlsServiceV10 during construction, after the inherited
 * deviceInformationService read.
 */
package com.brarovik.sgy.ble.manager

import android.bluetooth.BluetoothDevice
import android.content.Context

class PedalManager(
    context: Context,
    device: BluetoothDevice
) :
    CompatibleManager(context, device) {
    init {
        batteryService
        dlsServiceV10
    }
}
