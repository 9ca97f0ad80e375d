/*
 * Makes sure the BLE manager registered for the product's address is connected, then collects its
 * RSSI readings into a collector bound to this activity and product.
 */
package com.brarovik.sgy.activity

import android.util.Log
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.model.ProductModel
import kotlinx.coroutines.delay

internal suspend fun HaxMainActivity.connectAndReadRssi(product: ProductModel) {
    val manager =
        BleHolder.get(product.address, CompatibleManager::class.java)
    if (!manager.isConnected) {
        try {
            manager.suspendConnect()
        } catch (e: Exception) {
            Log.e("RSSIHelper", "connect", e)
        }
        // A failed connect is only logged, so this wait still runs and RSSI collection starts
        // anyway.
        delay(1000)
    }

    // 收集 RSSI
    manager
        .readRssiFlow().collect(HaxMainActivityAddressCollector(this, product))
}
