/*
 * Publishes (address, RSSI) pairs for devices that are connected over GATT. register listens for
 * ACL connect and disconnect broadcasts and starts a fresh pass on each one. unregister stops
 * listening and cancels the pass in progress. A pass visits the connected devices one at a time
 * and reads each RSSI through a short-lived RSSIManager.
 */
package com.brarovik.sgy.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.ktx.suspend

class RSSIHelper(private val context: Context) {
    private var job: Job? = null

    private val manager by lazy {
        context.getSystemService(BluetoothManager::class.java)
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            start()
        }
    }

    /**
     * Replays the latest reading to new collectors, and emit suspends while the buffer is full.
     */
    private val _publish =
        MutableSharedFlow<Pair<String, Int>>(1, onBufferOverflow = BufferOverflow.SUSPEND)

    val rssi: SharedFlow<Pair<String, Int>>
        get() = _publish

    private val scope =
        CoroutineScope(SupervisorJob())

    fun register() {
        context.registerReceiver(broadcastReceiver, IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        })
        start()
    }

    fun unregister() {
        context.unregisterReceiver(broadcastReceiver)
        job?.cancel()
    }

    /**
     * Reads the RSSI of each connected device over a link of its own, closed afterwards, so the
     * app's own links stay as they are.
     */
    fun start() {
        // Cancelling first means a new broadcast restarts the pass rather than running two passes
        // at once.
        job?.cancel()
        job = scope.launch {
            // A missing BluetoothManager yields an empty list, so the pass ends without
            // publishing.
            for (device in manager?.getConnectedDevices(BluetoothProfile.GATT).orEmpty()) {
                val rssiManager = RSSIManager(context)
                // A failed connect or read is printed and skipped, and close in finally runs for
                // every device.
                try {
                    rssiManager.connect(device).suspend()
                    _publish.emit(device.address to rssiManager.rssi())
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    rssiManager.close()
                }
            }
        }
    }

    class RSSIManager(context: Context) : BleManager(context) {

        suspend fun rssi() = readRssi().suspend()

        protected inner class Callback : BleManagerGattCallback() {
            // Accepts any device, so the connection completes without checking its services.
            override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
                return true
            }

            override fun onServicesInvalidated() {
            }

        }

        override fun getGattCallback(): BleManagerGattCallback = Callback()
    }
}
