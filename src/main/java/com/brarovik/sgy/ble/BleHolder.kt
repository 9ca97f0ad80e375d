/*
 * Keeps one BLE manager per device address in caches, guarded by this object's lock, and builds
 * each manager by reflection the first time it is requested. Each new manager gets a coroutine
 * that forwards its connection states as (address, ProductState) pairs into state, which replays
 * the latest pair to new collectors. reset brings the cache in line with a list of product models.
 * release and clear both disconnect every manager and empty the cache.
 */
package com.brarovik.sgy.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.model.ProductModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import no.nordicsemi.android.ble.ktx.stateAsFlow

object BleHolder {
    /**
     * Must be assigned before get or reset is called, or building a manager throws because the
     * property is uninitialized.
     */
    internal lateinit var ctx: Context

    private val scope = CoroutineScope(SupervisorJob())


    internal val caches =
        mutableMapOf<String, BasicManager>()

    val state =
        MutableSharedFlow<Pair<String, ProductState>>(
            replay = 1,
            onBufferOverflow = BufferOverflow.SUSPEND
        )

    /**
     * Requires T to have a public constructor taking (Context, BluetoothDevice), and the new
     * manager replaces any cached entry for the address.
     */
    private fun <T : BasicManager> managerBuilder(
        address: String,
        clazz: Class<T>
    ): T =
        ctx
            .getSystemService(BluetoothManager::class.java)!!
            .adapter
            .getRemoteDevice(address)
            .let { device ->
                clazz
                    .getConstructor(
                        Context::class.java,
                        BluetoothDevice::class.java
                    )
                    .newInstance(ctx, device)
            }
            .also {
                caches[address] = it

                // Forward every connection state change of this manager to the shared state flow
                scope.launch {
                    it.stateAsFlow().collect { connectionState ->
                        state.tryEmit(Pair(it.address, ProductState.from(connectionState)))
                    }
                }
            }

    inline fun <reified T : BasicManager> get(productModel: ProductModel): T =
        get(productModel.address)

    inline fun <reified T : BasicManager> get(address: String): T =
        get(address, T::class.java)

    operator fun <T : BasicManager> get(
        address: String,
        clazz: Class<T>
    ): T =
        synchronized(this) {
            if (!caches.containsKey(address)) {
                managerBuilder(address, clazz)
            } else {
                caches[address]!!.let {
                    // A cached manager whose class is not assignable to clazz is replaced by a
                    // newly built one of clazz.
                    if (!clazz.isAssignableFrom(it.javaClass)) {
                        managerBuilder(address, clazz)
                    } else {
                        it as T
                    }
                }
            }
        }

    fun reset(
        productModels: Collection<ProductModel>
    ) = synchronized(this) {
        val kept = mutableMapOf<String, BasicManager>()
        // Example: the cache holds A and B and the models are A and C. B is disconnected, A is
        // kept, and C is then built as a CompatibleManager.
        caches.forEach { address, manager ->
            if (productModels
                    .filter {
                        it.address == address
                    }
                    .isNotEmpty()
            ) {
                kept[address] = manager
            } else {
                manager.disconnect().enqueue()
            }
        }

        caches.clear()

        kept.forEach { address, manager ->
            caches[address] = manager
        }

        productModels.forEach {
            if (!caches.containsKey(it.address)) {
                managerBuilder(it.address, CompatibleManager::class.java)
            }
        }
    }

    /**
     * Runs blk on each cached manager while holding the lock, so the cache cannot change during
     * the walk.
     */
    fun forEach(
        blk: (BasicManager) -> Unit
    ) = synchronized(this) {
        caches.forEach { (_, manager) ->
            blk(manager)
        }
    }

    fun release() = synchronized(this) {
        caches.forEach { (_, manager) ->
            manager.disconnect().enqueue()
        }

        caches.clear()
    }

    fun clear() = synchronized(this) {
        caches.forEach { (_, manager) -> manager.disconnect().enqueue() }
        caches.clear()
    }
}
