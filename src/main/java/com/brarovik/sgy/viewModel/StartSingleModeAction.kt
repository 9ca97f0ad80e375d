/*
 * Gets the PedalManager for the product's address from BleHolder, calls connect(2) on it, then
 * starts listenLeftDevice for the same product.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.PedalManager
import com.brarovik.sgy.model.ProductModel

internal fun PedalViewModel.startSingleModeAction(productModel: ProductModel) {
    val manager = BleHolder.get(productModel.address, PedalManager::class.java)
    manager.connect(2)
    listenLeftDevice(productModel)
}
