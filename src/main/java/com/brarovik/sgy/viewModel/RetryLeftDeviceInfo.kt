/*
 * Reads the left device's hardware and firmware revisions, battery level and scale factor through
 * the scope's manager, and posts each to its left-side field. When the firmware checker reports a
 * newer version, it also raises the new-firmware flag.
 */
package com.brarovik.sgy.viewModel

import android.util.Log

import com.brarovik.sgy.viewModel.base.BleStateViewModel
import com.brarovik.sgy.utils.FirmwareChecker

/**
 * Returns null when the scale factor has no value, and Unit after posting it otherwise.
 */
internal suspend fun DlsViewModel.retryLeftDeviceInfo(scope: BleStateViewModel.BasicManagerScope): Unit? {
    val deviceInfo = scope.manager.deviceInformationService.getDeviceInfo()
    deviceInfo.hardwareRevision?.let {
        leftHardwareVersion.postValue(it)
    }
    deviceInfo.firmwareRevision?.let {
        Log.e("固件版本", it)
        leftFirmwareVersion.postValue(it)
    }
    val fwInfo = FirmwareChecker.fetchUpdateInfo(deviceInfo)
    // This only ever sets the flag to true and never clears it here.
    if (fwInfo.hasNewVersion) {
        hasNewFirmwareVersion.postValue(true)
    }

    scope.manager.batteryService.readBattery()
        .let { leftBattery.postValue(it) }
    return scope.manager.dlsServiceV10
        .getScaleFactor("updateOnResume leftManagerScope getScaleFactor")
        .value?.let {
            leftScaleFactor.postValue(it)
        }
}
