/*
 * Toggles a product's connection: a product whose manager reports it is connected is disconnected,
 * and any other product goes to the activity's click handler.
 */
package com.brarovik.sgy.activity

import androidx.lifecycle.lifecycleScope

import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.model.ProductModel

import kotlinx.coroutines.launch

internal class HaxMainActivityItemLaunch(
    private val activity: HaxMainActivity
) : (ProductModel) -> Unit {
    override fun invoke(product: ProductModel) {
        // The launched coroutine is cancelled along with the activity's lifecycle.
        activity.lifecycleScope.launch {
            if (BleHolder.get(product.address, CompatibleManager::class.java).isConnected) {
                activity.disconnect(product)
            } else {
                activity.handleClickItem(product)
            }
        }
    }
}
