/*
 * Forwards the BLE connection outcomes to the activity as named messages, each carrying a JSON
 * payload.
 */
package com.brarovik.sgy.activity

import android.bluetooth.BluetoothGatt

import com.alibaba.fastjson.JSONObject
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.brarovik.sgy.utils.BleGattCallbackWrapper

// 把连接状态的变化转发给 activity
class HaxMainActivityBleCallback(
    private val activity: HaxMainActivity
) : BleGattCallbackWrapper() {

    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
        // The base wrapper's handling runs before the message is sent.
        super.onConnectFail(bleDevice, exception)
        // A failed connection sends an empty JSON object, with no connect_state flag.
        activity.sendObseverMsg("connect_fail", JSONObject())
    }

    override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        super.onConnectSuccess(bleDevice, gatt, status)
        // Success and disconnection share one message name and differ only in the connect_state
        // boolean.
        activity.sendObseverMsg("connect_state_changed", JSONObject().apply { put("connect_state", true) })
    }

    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        super.onDisConnected(isActiveDisConnected, device, gatt, status)
        activity.sendObseverMsg("connect_state_changed", JSONObject().apply { put("connect_state", false) })
    }
}
