/*
 * Saves a scanned product to the device table, and its right-side model too when it has one. Each
 * entity either updates the row with the same address or is inserted.
 */
package com.brarovik.sgy.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import com.brarovik.sgy.database.AppDatabase
import com.brarovik.sgy.database.DeviceEntity
import com.brarovik.sgy.model.ProductModel
import kotlinx.coroutines.delay

class ScanViewModel : ViewModel() {

    suspend fun saveOrUpdate(model: ProductModel) {
        val deviceEntity = DeviceEntity.from(model)
        saveOrUpdate(deviceEntity)

        // 双踏板模型(脚链)
        val rightModel = model.rightModel
        if (rightModel != null) saveOrUpdate(DeviceEntity.from(rightModel))

        // 延时返回
        delay(100)
    }

    private suspend fun saveOrUpdate(deviceEntity: DeviceEntity) {
        val dao = AppDatabase.shared.deviceDao()
        // A null result means no stored device has this address, so the entity is inserted.
        val device = dao.findByAddress(deviceEntity.address)

        if (device != null) {
            // Copying the stored id makes the update target the existing row.
            deviceEntity.id = device.id
            val res = dao.updateDevices(deviceEntity)
            Log.e("ScanViewModel", "update:$deviceEntity-$res")
        } else {
            val res = dao.insertDevices(deviceEntity)
            Log.e("ScanViewModel", "insert:$deviceEntity-$res")
        }
    }
}
