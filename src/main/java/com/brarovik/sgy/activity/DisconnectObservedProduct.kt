/*
 * Disconnects the product's BLE manager and then, if present, the right-side model's, suspending
 * until each disconnect request completes.
 */
package com.brarovik.sgy.activity

import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.model.ProductModel
import no.nordicsemi.android.ble.ktx.suspend

internal suspend inline fun disconnectObservedProduct(product: ProductModel) {
    val manager =
        BleHolder.get(product.address, CompatibleManager::class.java)
    // A failed disconnect throws here, so the right-side device is never asked to disconnect.
    manager.disconnect().suspend()
    val rightModel = product.rightModel
    if(rightModel != null){
        val manager =
            BleHolder.get(rightModel.address, CompatibleManager::class.java)
        manager.disconnect().suspend()
    }
}
