/*
 * Base for GATT service helpers that shares a weakly held manager and a coroutine scope whose
 * uncaught failures go to onFail. Subclasses check their characteristics against a gatt and clear
 * them on invalidation. onDisconnected cancels the scope, and a cancelled scope cannot start new
 * work, so initialize must replace it before the service is used again.
 */
package com.brarovik.sgy.ble.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.brarovik.sgy.ble.manager.base.BasicManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class BaseService(basicManager: BasicManager) {

    /**
     * Weak, so this service does not keep the manager alive, and get() can return null.
     */
    internal val manager = WeakReference(basicManager)

    private val coroutineExceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable -> onFail(throwable) }
    protected var serviceScope = CoroutineScope(SupervisorJob() + coroutineExceptionHandler)


    abstract fun isServiceSupported(gatt: BluetoothGatt): Boolean

    abstract fun onServicesInvalidated()

    open suspend fun onReady(manager: BasicManager) {
    }

    open fun onDisconnected() {
        serviceScope.cancel()
    }

    open fun initialize() {
        serviceScope = CoroutineScope(SupervisorJob() + coroutineExceptionHandler)
    }

    open fun onFail(throwable: Throwable) {}

    fun isCharacteristicPropertiesSupported(
        characteristic: BluetoothGattCharacteristic?,
        vararg properties: Int
    ): Boolean {
        // A null characteristic counts as having no properties, so it fails any requested
        // property. With no properties passed, the loop is skipped and the result is true.
        // Example: properties 0x12 contain both READ (0x02) and NOTIFY (0x10).
        val supportedProperties = characteristic?.properties ?: 0
        for (property in properties) {
            if ((property and supportedProperties) == 0) {
                return false
            }
        }
        return true
    }

}
