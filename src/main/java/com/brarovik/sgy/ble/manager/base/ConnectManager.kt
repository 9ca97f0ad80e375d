/*
 * Wraps a BleManager around one fixed BluetoothDevice, offering a fire-and-forget connect and a
 * suspending connect that build the same request, plus teardown that cancels queued requests.
 */
package com.brarovik.sgy.ble.manager.base

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.ktx.suspend

abstract class ConnectManager(
    context: Context, val device: BluetoothDevice
) : BleManager(context) {

    fun connect(retryCount: Int = 1, timeout: Long = 30 * 1000L) {
        Log.e("ConnectManager", "connect retryCount:${retryCount}" + ",timeout:${timeout}")
        // Direct connection without auto-connect, retried up to retryCount times with 100 ms
        // between tries; enqueue returns at once, so a failure shows up only through the logged
        // fail callback.
        connect(this@ConnectManager.device).timeout(timeout).retry(retryCount, 100)
            .useAutoConnect(false).fail { device, status ->
                Log.e(
                    "ConnectManager", "fail:${device}" + "-status:${status}"
                )
            }.enqueue()
    }

    suspend fun suspendConnect(retryCount: Int = 1, timeout: Long = 30 * 1000L) {
        Log.e("ConnectManager", "suspendConnect retryCount:${retryCount}" + ",timeout:${timeout}")
        // Builds the same request as connect(), but suspend() keeps the coroutine waiting until
        // the request finishes.
        connect(this@ConnectManager.device).timeout(timeout).retry(retryCount, 100)
            .useAutoConnect(false).fail { device, status ->
                Log.e(
                    "ConnectManager", "fail:${device}" + "-status:${status}"
                )
            }.suspend()
    }

    override fun close() {
        super.close()
    }

    open fun destroy() {
        // This base version only cancels pending requests and does not call close().
        cancelQueue()
    }

    // Hook for subclasses; does nothing by default.
    protected open fun setupOnReady() {}

}
