/*
 * Logs each Bluetooth device broadcast it receives, with the device name and the action, at error
 * level.
 */
package com.brarovik.sgy.ble

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BleDeviceStateBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            // The device is null when the intent carries no device extra, so the log then shows
            // null for the name.
            val device = it.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            Log.e(
                "BleDeviceStateBroadcastReceiver",
                "${device?.name}-${intent.action}"
            )

            when (intent.action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                }
            }
        }

    }

}
