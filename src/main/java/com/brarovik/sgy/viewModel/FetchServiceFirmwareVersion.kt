/*
 * Reads device information from the left device through the given scope and from the right device
 * through useRightManager, posting firmware revisions and update info and storing hardware
 * revisions in the view model's fields. The whole sequence runs inside retry; an error that
 * escapes it is printed and reported as FetchUpdateInfoFail.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.model.UpdateInfoModel
import com.brarovik.sgy.utils.FirmwareChecker
import com.brarovik.sgy.viewModel.base.BleStateViewModel

/**
 * 拉取左右设备的固件版本和更新信息，失败时通知界面。
 */
public suspend fun DfuViewModel.fetchServiceFirmwareVersion(scope: BleStateViewModel.BasicManagerScope) {
    try {
    retry {
          val dfuInfoModel = FirmwareChecker.fetchUpdateInfo(scope.manager)
                       val leftInfoModel = dfuInfoModel.deviceInfo
                       val updateInfo = dfuInfoModel.updateInfo
                       leftFirmware.postValue(leftInfoModel.firmwareRevision)
                       // Hardware revisions are kept in plain fields, not posted, unlike the
                       // firmware revisions.
                       leftHardware = leftInfoModel.hardwareRevision
                       useRightManager {
                           // manager is this lambda's receiver: the right device, not the outer
                           // scope parameter.
                           val rightInfoModel =
                               manager.deviceInformationService.getDeviceInfo()
                           rightFirmware.postValue(rightInfoModel.firmwareRevision)
                           // The right device's update info is posted as it is, even when null,
                           // unlike the left side.
                           rightUpdateInfoModel.postValue(FirmwareChecker.fetchUpdateInfo(rightInfoModel).updateInfo)
                           rightHardware = rightInfoModel.hardwareRevision
                       }
                       when (updateInfo) {
                           null -> {
                               // With no update info for the left device, post a placeholder built
                               // from the current firmware revision, or an empty string when that
                               // is null, so observers still receive a model and the UI state
                               // still reports success.
                               leftUpdateInfoModel.postValue(
                                   UpdateInfoModel(
                                       leftInfoModel.firmwareRevision ?: "",
                                       emptyMap(),
                                       true,
                                       "",
                                       "",
                                       "",
                                       "",
                                       "",
                                       "",
                                       "",
                                       null
                                   )
                               )
                               dfuUiState.postValue(DfuViewModel.UIState.FetchUpdateInfoSuccess)

                           }

                           else -> {
                               leftUpdateInfoModel.postValue(updateInfo)
                               dfuUiState.postValue(DfuViewModel.UIState.FetchUpdateInfoSuccess)
                           }
                       }
                   }
    } catch (e: Throwable) {
        e.printStackTrace()
        // Reached on an error from either device, since the right-device block runs inside the
        // same try.
        dfuUiState.postValue(DfuViewModel.UIState.FetchUpdateInfoFail(e))
    }
}
