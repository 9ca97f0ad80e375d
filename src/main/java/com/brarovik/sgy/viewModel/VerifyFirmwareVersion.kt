/*
 * Fetches the firmware version for this hardware revision and flags an update when it differs from
 * the device's own.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.api.Api
import com.brarovik.sgy.model.DeviceInformation

internal suspend fun PedalViewModel.verifyFirmwareVersion(
    deviceInformation: DeviceInformation
) {
    val response = Api.shared.getFirmwareVersion(
        deviceInformation.hardwareRevision
    )
    // Reset first, so a failed request leaves it false.
    hasNewFirmwareVersion.postValue(false)
    if (response.isSuccess) {
        val updateInfoModel = response.data
        if (updateInfoModel?.version != deviceInformation.firmwareRevision)
            hasNewFirmwareVersion.postValue(true)

    }
}
