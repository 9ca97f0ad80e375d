package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.DlsManager
import com.brarovik.sgy.model.ProductModel

fun connectLeftDevice(productModel: ProductModel, viewModel: DlsViewModel) {
    BleHolder.get(productModel.address, DlsManager::class.java).connect(1)
    // Listening is registered after connect(1) is called on the manager for the left address.
    viewModel.listenLeftDevice(productModel)
}
