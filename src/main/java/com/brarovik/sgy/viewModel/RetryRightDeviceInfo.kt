/*
 * Reads the right device's hardware and firmware revisions, battery level and scale factor through
 * the scope's manager, and posts each to its right-side field.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.utils.FirmwareChecker
import com.brarovik.sgy.viewModel.base.BleStateViewModel

/**
 * Returns null when the scale factor has no value, and Unit after posting it otherwise.
 */
internal suspend fun DlsViewModel.retryRightDeviceInfo(scope: BleStateViewModel.BasicManagerScope): Unit? {
    val deviceInfo = scope.manager.deviceInformationService.getDeviceInfo()
    deviceInfo.hardwareRevision?.let {
        rightHardwareVersion.postValue(it)
    }
    deviceInfo.firmwareRevision?.let {
        rightFirmwareVersion.postValue(it)
    }
    val fwInfo = FirmwareChecker.fetchUpdateInfo(deviceInfo)
    // The left side shares this flag, so either device can raise it, and nothing here lowers it.
    if (fwInfo.hasNewVersion) {
        hasNewFirmwareVersion.postValue(true)
    }
    scope.manager.batteryService.readBattery().let {
        rightBattery.postValue(it)
    }

    return scope.manager.dlsServiceV10
        .getScaleFactor("updateOnResume leftManagerScope getScaleFactor")
        .value?.let {
            rightScaleFactor.postValue(it)
        }
}
