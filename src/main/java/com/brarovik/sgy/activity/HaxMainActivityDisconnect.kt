/*
 * Disconnects a product's device and then its right-hand device, with every step inside
 * runCatching, so the first failure ends the sequence and comes back as a Result instead of being
 * thrown.
 */
package com.brarovik.sgy.activity

import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.extensions.suspendDisconnect
import com.brarovik.sgy.model.ProductModel

import no.nordicsemi.android.ble.ktx.suspend

// 依次断开设备及其右侧设备，异常被忽略
internal suspend fun disconnectProduct(model: ProductModel) = runCatching {
    var manager = BleHolder.get(model.address, CompatibleManager::class.java)
    if (manager.isConnected) manager.disconnect().suspend()
    // Read once so both devices follow the same path; a null flag counts as not new.
    val isNewVersion = model.isNewVersion == true
    if (!isNewVersion) {
        BleManager.getInstance().suspendDisconnect(BleDevice(manager.device))
    }
    model.rightModel?.let {
        manager = BleHolder.get(it.address, CompatibleManager::class.java)
        if (manager.isConnected) manager.disconnect().suspend()
        if (!isNewVersion) {
            BleManager.getInstance().suspendDisconnect(BleDevice(manager.device))
        }
    }
}
