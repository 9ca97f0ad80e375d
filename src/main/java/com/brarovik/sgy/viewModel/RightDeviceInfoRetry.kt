/*
 * Reads the right pedal's hardware and firmware revisions, battery level and scale factor from the
 * manager's services in turn and posts each to the view model's matching right-side field. A
 * failing read stops the later ones.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.model.DeviceInformation
import com.brarovik.sgy.viewModel.base.BasePedalViewModel.PedalManagerScope

internal suspend fun rightDeviceInfoRetry(
        scope: PedalManagerScope,
        model: PedalViewModel
): Unit? {
    val deviceInfo: DeviceInformation =
            scope.manager.deviceInformationService.getDeviceInfo()
    deviceInfo.hardwareRevision?.let { model.rightHardwareVersion.postValue(it) }
    deviceInfo.firmwareRevision?.let { model.rightFirmwareVersion.postValue(it) }
    val battery = scope.manager.batteryService.readBattery()
    model.rightBattery.postValue(battery)
    val scaleFactor = scope.manager.dlsServiceV10.getScaleFactor("updateOnResume leftManagerScope getScaleFactor")
    // Returns null when no scale factor value was read; otherwise it returns the Unit from posting
    // it.
    return scaleFactor.value?.let { model.rightScaleFactor.postValue(it) }
}
