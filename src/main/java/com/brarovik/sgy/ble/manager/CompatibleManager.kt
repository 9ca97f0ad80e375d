/*
 * Base for the device managers; its init reads deviceInformationService, so this read runs before
 * any subclass init.
 */
package com.brarovik.sgy.ble.manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.brarovik.sgy.ble.manager.base.BasicManager

open class CompatibleManager(context: Context, device: BluetoothDevice) :
    BasicManager(context, device) {
    init {
        deviceInformationService
    }
}
