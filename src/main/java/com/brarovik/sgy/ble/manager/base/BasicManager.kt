/*
 * Manages a BLE connection to one device and passes its lifecycle events to a list of registered
 * service objects. Each service joins the list the first time its lazy property is read. The GATT
 * callback hands the support check, invalidation and initialization to every registered service.
 * Coroutines in managerScope notify services on Disconnecting and run each service's onReady in
 * its own supervised coroutine on Ready. The class also offers a periodic RSSI flow and a stop
 * that cancels queued requests.
 */
package com.brarovik.sgy.ble.manager.base

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.util.Log
import com.brarovik.sgy.ble.service.BaseService
import com.brarovik.sgy.ble.service.BatteryService
import com.brarovik.sgy.ble.service.CustomDLSService_1_0
import com.brarovik.sgy.ble.service.DeviceInformationService
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import no.nordicsemi.android.ble.ktx.suspend
import no.nordicsemi.android.ble.ktx.state.ConnectionState

open class BasicManager(context: Context, device: BluetoothDevice) : CoroutineManager(context, device) {
    /**
     * Copy-on-write lets attach add a service while another thread is iterating the list, without
     * a ConcurrentModificationException.
     */
    internal val services = CopyOnWriteArrayList<BaseService>()

    val address: String get() = device.address

    /**
     * Stays null until the first support check, so an attach before any connection only registers
     * the service.
     */
    private var gatt: BluetoothGatt? = null

    override fun getGattCallback(): BleManagerGattCallback = Callback()

    init {
        managerScope.launch {
            repeatOnState(ConnectionState.Disconnecting) {
                services.forEach { it.onDisconnected() }
            }
        }
        managerScope.launch {
            repeatOnState(ConnectionState.Ready) {
                services.forEach {
                    val handler = CoroutineExceptionHandler { _, throwable ->
                        Log.e("BasicManager", "services onReady fail:$it", throwable)
                    }
                    // The new SupervisorJob detaches this child from the enclosing scope, so an
                    // exception in one onReady is logged by the handler and does not cancel the
                    // other services or the state loop.
                    launch(SupervisorJob() + handler) { it.onReady(this@BasicManager) }
                }
            }
        }
    }

    protected inner class Callback : BleManagerGattCallback() {
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean =
            this@BasicManager.also { it.gatt = gatt }.isRequiredServiceSupported(gatt)

        override fun onServicesInvalidated() = this@BasicManager.onServicesInvalidated()

        override fun initialize() = this@BasicManager.initialize()
    }

    protected fun attach(service: BaseService) {
        services.add(service)
        // A service first touched while already connected finds its characteristics at once.
        gatt?.takeIf { isConnected }?.let { service.isServiceSupported(it); service.initialize() }
    }

    protected open fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
        // Returns true on an empty list, so a device is accepted if no service was touched yet;
        // stops at the first unsupported service.
        return services.all { it.isServiceSupported(gatt) }
    }

    protected open fun onServicesInvalidated() {
        for (service in services) {
            service.onServicesInvalidated()
        }
    }

    protected open fun initialize() {
        for (service in services) {
            service.initialize()
        }
    }

    /**
     * Services are registered on first access; one first touched after connecting is set up by
     * attach (it is left out of the support check).
     */
    val dlsServiceV10: CustomDLSService_1_0 by lazy {
        CustomDLSService_1_0(this).also { attach(it) }
    }

    val deviceInformationService: DeviceInformationService by lazy {
        DeviceInformationService(this).also { attach(it) }
    }

    val batteryService: BatteryService by lazy {
        BatteryService(this).also { attach(it) }
    }

    fun printCallStack() {
        val st = Throwable().stackTrace
        for (i in st.indices) {
            Log.e("printCallStack", "" + st[i])
        }
    }

    // Reads the RSSI every 10 seconds while the device is ready.
    fun readRssiFlow(): Flow<Int> {
        return callbackFlow {
            while (isActive) {
                try {
                    if (isReady) {
                        readRssi().suspend().also { trySend(it) }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The delay sits in finally, so a failed read or a not-ready device still
                    // waits 10 s before the next attempt.
                    delay(10000L)
                }
            }
            awaitClose { }
        }
    }

    fun stop() {
        cancelQueue()
    }
}
