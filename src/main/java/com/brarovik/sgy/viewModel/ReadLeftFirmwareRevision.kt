/*
 * Posts the firmware revision from device information to leftFirmware. It returns null and posts
 * nothing when no revision is reported.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel

internal suspend fun readLeftFirmwareRevision(scope: BleStateViewModel.BasicManagerScope, model: DfuViewModel): Unit? {
    val info = scope.manager.deviceInformationService.getDeviceInfo()
    return info.firmwareRevision?.let { model.leftFirmware.postValue(it) }
}
