/*
 * Connects the product's device and then, if the product has a right-side model, that device too.
 * Both go through FastBle with the activity's shared GATT callback wrapper.
 */
package com.brarovik.sgy.activity

import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.extensions.suspendConnect
import com.brarovik.sgy.model.ProductModel

internal suspend inline fun HaxMainActivity.connectObservedProductWithRight(product: ProductModel) {
    val manager =
        BleHolder.get(product.address, CompatibleManager::class.java)
    val bleDevice = BleDevice(manager.device)
    // Nothing is caught here, so a failed first connect skips the right-side device and passes the
    // exception to the calling coroutine.
    BleManager.getInstance()
        .suspendConnect(
            bleDevice,
            bleGattCallbackWrapper,
        )
    val rightModel = product.rightModel
    // A product without a right model connects only the one device.
    if (rightModel != null) {
        val rightManager =
            BleHolder.get(rightModel.address, CompatibleManager::class.java)
        val rightDevice = BleDevice(rightManager.device)
        BleManager.getInstance()
            .suspendConnect(
                rightDevice,
                bleGattCallbackWrapper,
            )
    }

}
