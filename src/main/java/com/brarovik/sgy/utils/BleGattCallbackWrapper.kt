/*
 * Fastble connection callback that forwards start, failure, success and disconnect events to an
 * optional attached callback. It logs the last three at error level. Attach the delegate with
 * wrapper() before connecting, or events are only logged.
 */
package com.brarovik.sgy.utils

import android.bluetooth.BluetoothGatt
import android.util.Log
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

abstract class BleGattCallbackWrapper: BleGattCallback() {

    /**
     * Delegate that receives each event before the log line runs. While it is null, events are
     * only logged.
     */
    private var wrapper: BleGattCallback? = null

    override fun onStartConnect() {
        wrapper?.onStartConnect()
    }

    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
        wrapper?.onConnectFail(bleDevice, exception)
        // A null device logs as "null" rather than throwing.
        Log.e("BleGattCallbackWrapper", "onConnectFail:${bleDevice?.name}")
    }

    override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        wrapper?.onConnectSuccess(bleDevice, gatt, status)
        Log.e("BleGattCallbackWrapper", "onConnectSuccess:${bleDevice?.name}")
    }

    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        wrapper?.onDisConnected(isActiveDisConnected, device, gatt, status)
        Log.e("BleGattCallbackWrapper", "onDisConnected:${device?.name}")
    }

    /**
     * Replaces any earlier delegate and returns this instance, so the call can be chained where a
     * callback is expected.
     */
    fun wrapper(callback: BleGattCallback): BleGattCallbackWrapper {
        this.wrapper = callback
        return this
    }

}
