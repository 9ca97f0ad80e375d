/*
 * Starts a connection to the left device, either suspending with failure flagged through
 * waitLeftDeviceConnected, or by a plain connect plus listening.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.DlsManager
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.base.BleStateViewModel

/**
 * 对device进行连接操作，如果连接失败直接标记。
 */
public suspend fun DfuViewModel.connectLeftDevice(scope: BleStateViewModel.BasicManagerScope) {
    try {
        scope.manager.suspendConnect()
    } catch (e: Throwable) {
        // Posting true flags the failure; success leaves the flag untouched.
        waitLeftDeviceConnected.postValue(true)
    }
}

fun connectLeftDevice(productModel: ProductModel, viewModel: DlsViewModel) {
    BleHolder.get(productModel.address, DlsManager::class.java).connect(1)
    viewModel.listenLeftDevice(productModel)
}
