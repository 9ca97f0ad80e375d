/*
 * Extension helpers that turn stored or listed products into other forms. toBleManager resolves a
 * Bluetooth device from the model's address and wraps it in a BasicManager, toProducts maps
 * database entities to models one by one, and toShow filters a model list down to the entries that
 * get displayed.
 */
package com.brarovik.sgy.extensions

import android.bluetooth.BluetoothManager
import android.content.Context
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.database.DeviceEntity
import com.brarovik.sgy.model.ProductModel

fun ProductModel.toBleManager(context: Context): BasicManager {
    // The !! throws if the Bluetooth system service is unavailable, and getRemoteDevice throws
    // IllegalArgumentException when address is not a valid Bluetooth hardware address.
    val bluetoothAdapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
    val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
    return BasicManager(context, bluetoothDevice)
}

fun Collection<DeviceEntity>.toProducts(): Collection<ProductModel> = map {
    ProductModel.from(it)
}

fun Collection<ProductModel>.toShow(): Collection<ProductModel> {
    val showData = mutableListOf<ProductModel>()
    // Left-type models are kept, right-type models are dropped, and every other type is kept, in
    // input order.
    forEach { model ->
        when (model.type) {
            DeviceType.DLS_L,
            DeviceType.JT_L -> {
                // Before a left model is added, isRightDevice is called against every model in
                // this same collection, including the left model itself.
                forEach {
                    model.isRightDevice(it)
                }
                showData.add(model)
            }
            DeviceType.JT_R,
            DeviceType.DLS_R -> {
            }
            else -> {
                showData.add(model)
            }
        }
    }
    return showData
}
