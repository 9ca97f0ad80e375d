/*
 * Reads device information from the managed device and posts its firmware revision to the view
 * model as the right firmware.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel

class RightFirmwareReadBlock(private val scope: BleStateViewModel.BasicManagerScope, private val viewModel: DfuViewModel) {
    suspend operator fun invoke() {
        val manager = scope.manager
        val deviceInformationService = manager.deviceInformationService
        val deviceInfo = deviceInformationService.getDeviceInfo()
        // When the revision is null, nothing is posted.
        deviceInfo.firmwareRevision?.let {
            viewModel.rightFirmware.postValue(it)
        }
    }
}
