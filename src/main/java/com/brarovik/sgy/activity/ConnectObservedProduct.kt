/*
 * Connects the product's device through FastBle, using the activity's shared GATT callback
 * wrapper. The device comes from the BLE manager registered for the product's address.
 */
package com.brarovik.sgy.activity

import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.extensions.suspendConnect
import com.brarovik.sgy.model.ProductModel

internal suspend inline fun HaxMainActivity.connectObservedProduct(
    product: ProductModel,
) {
    val manager =
        BleHolder.get(product.address, CompatibleManager::class.java)
    val bleDevice = BleDevice(manager.device)
    try {

        BleManager.getInstance()
            .suspendConnect(
                bleDevice,
                bleGattCallbackWrapper,
            )
    } catch (e: Exception) {
        // Failures are only printed, so the caller carries on as if the connect had returned.
        e.printStackTrace()
    }
}
