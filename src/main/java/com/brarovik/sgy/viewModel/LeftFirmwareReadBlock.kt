/*
 * Reads the managed device's information and publishes its firmware revision to the view model as
 * the left firmware.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel

class LeftFirmwareReadBlock(private val scope: BleStateViewModel.BasicManagerScope, private val viewModel: DfuViewModel) {
    suspend operator fun invoke() {
        val manager = scope.manager
        val deviceInformationService = manager.deviceInformationService
        val deviceInfo = deviceInformationService.getDeviceInfo()
        // A null revision posts nothing, so the previous value stays.
        deviceInfo.firmwareRevision?.let {
            viewModel.leftFirmware.postValue(it)
        }
    }
}
