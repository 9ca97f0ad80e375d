/*
 * Turns on left-side data upload and feeds the left manager's RSSI readings and upload data into
 * the view model. The manager comes from the leftScope given at construction, not from the invoke
 * argument.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.model.AckModel
import com.brarovik.sgy.viewModel.base.BleStateViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class UpdateLeftDataBlock(
    private val leftScope: BleStateViewModel.BasicManagerScope,
    private val viewModel: DlsViewModel
) : BleStateViewModel.AckBlock {
    override suspend fun invoke(scope: CoroutineScope): AckModel {
        // Both collectors are started in the caller's scope before the upload is switched on, and
        // they keep running after invoke returns.
        scope.async { // 更新rssi
            leftScope.manager.readRssiFlow().collect(UpdateLeftRssiCollector(viewModel))
        }
        scope.async { // 更新上传数据
            leftScope.manager.dlsServiceV10.uploadData.collect(
                UpdateLeftUploadCollector(viewModel)
            )
        }
        // The acknowledgement from enabling upload is the block's result.
        return leftScope.manager.dlsServiceV10.toggleDataUpload(true)
    }
}
