/*
 * Turns the BLE library's callback-based connect and disconnect into suspend functions. Both route
 * events through one private BleGattCallbackWrapper shared by every call, and each call passes a
 * new target to its wrapper before starting. suspendConnect resumes with true on success or false
 * on failure for the requested address, while suspendDisconnect always resumes with true.
 */
package com.brarovik.sgy.extensions

import android.bluetooth.BluetoothGatt
import android.util.Log

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.brarovik.sgy.utils.BleGattCallbackWrapper

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * A single instance given to every connect call here and re-targeted by both functions; it is not
 * created per call.
 */
private val bleGattCallbackWrapper = object : BleGattCallbackWrapper() {}
/**
 * A wrapper with no overrides, used to park the shared instance once a disconnect has finished.
 */
val EmptyCallback = object : BleGattCallbackWrapper() {}
suspend fun BleManager.suspendConnect(device: BleDevice, callback: BleGattCallbackWrapper) =
    suspendCancellableCoroutine { continuation ->
        Log.e("BleManager.connect", "connect")
        // Chains the shared instance to the caller's callback, and that callback to the inner
        // listener below, since connect receives only the shared instance.
        bleGattCallbackWrapper.wrapper(callback)
        callback.wrapper(object : BleGattCallback() {
            override fun onStartConnect() {

            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                Log.e("BleManager.connect", "onConnectFail")
                // Only events for the requested address resume the coroutine; a null bleDevice
                // compares unequal and is ignored. The try catches the IllegalStateException that
                // a second resume throws.
                if (bleDevice?.device?.address == device.device.address && !continuation.isCancelled) {
                    try {
                        continuation.resume(false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                Log.e("BleManager.connect", "onConnectSuccess")
                if (bleDevice?.device?.address == device.device.address && !continuation.isCancelled) {
                    try {
                        continuation.resume(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                // A disconnection does not resume the coroutine here; only success or failure do.
                Log.e("BleManager.connect", "onDisConnected")
            }


        })
        connect(device, bleGattCallbackWrapper)
    }

suspend fun BleManager.suspendDisconnect(bleDevice: BleDevice) =
    withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { continuation ->
            // Report success anyway if no disconnect callback arrives within 3 seconds (unless a late
            // callback has resumed it meanwhile)
            val job = async {
                delay(3000)
                if (continuation.isActive) continuation.resume(true)
            }
            // Resets the shared instance to EmptyCallback before attaching this call's listener.
            bleGattCallbackWrapper.wrapper(EmptyCallback)
            bleGattCallbackWrapper.wrapper(object : BleGattCallbackWrapper() {
                override fun onConnectFail(device: BleDevice?, exception: BleException?) {
                    super.onConnectFail(device, exception)
                    Log.e("BleManager.connect", "onConnectFail")
                    // This checks only isCancelled, so resuming after the timer or the state check
                    // already resumed throws and is caught below.
                    if (!continuation.isCancelled) {
                        try {
                            continuation.resume(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Cancelling the timer and parking the shared instance on EmptyCallback end
                    // this listener's role once it has resumed.
                    job.cancel()
                    bleGattCallbackWrapper.wrapper(EmptyCallback)
                }

                override fun onDisConnected(
                    isActiveDisConnected: Boolean,
                    device: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    super.onDisConnected(isActiveDisConnected, device, gatt, status)
                    Log.e("BleManager.connect", "onDisConnected")
                    if (!continuation.isCancelled) {
                        try {
                            continuation.resume(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    job.cancel()
                    bleGattCallbackWrapper.wrapper(EmptyCallback)
                }
            })
            disconnect(bleDevice)
            // If getConnectState reports 0 right after disconnect, the coroutine resumes at once
            // instead of waiting for a callback or the timer.
            if (getConnectState(bleDevice) == 0) {
                // A disconnect callback on the main thread may have resumed it already.
                if (continuation.isActive) {
                    continuation.resume(true)
                }
                job.cancel()
                bleGattCallbackWrapper.wrapper(EmptyCallback)
            }
            // Cancelling the caller's coroutine also stops the timer.
            continuation.invokeOnCancellation {
                job.cancel()
            }
        }
    }
