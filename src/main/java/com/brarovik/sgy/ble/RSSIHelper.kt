package com.brarovik.sgy.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.ktx.suspend

/**
 * Registers for ACL broadcasts and publishes address and RSSI pairs.
 */
class RSSIHelper(private val context: Context) {
    private var job: Job? = null

    private val manager by lazy {
        context.getSystemService(BluetoothManager::class.java)
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reruns start() on every ACL connect or disconnect, for any device.
            start()
        }
    }

    /**
     * Replays the latest pair to new subscribers.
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
        // Runs once right away, without waiting for the first broadcast.
        start()
    }

    fun unregister() {

    }

    fun start() {

    }

    class RSSIManager(context: Context) : BleManager(context) {

        /**
         * Suspends until the read completes and returns the RSSI value in dBm.
         */
        suspend fun rssi() = readRssi().suspend()

        protected inner class Callback : BleManagerGattCallback() {
            override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
                // Accepts any device, because reading RSSI needs no particular GATT service.
                return true
            }

            override fun onServicesInvalidated() {
            }

        }

        override fun getGattCallback(): BleManagerGattCallback = Callback()
    }
}
