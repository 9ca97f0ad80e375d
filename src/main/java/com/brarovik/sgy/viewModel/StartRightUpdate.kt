/*
 * Updates the right device in the same way as the left one, but without a version check, so DFU
 * always starts. It waits for a connection and starts DFU with a starter saved in rightDfuStarter.
 * It then reconnects if needed and reads the firmware revision back.
 */
package com.brarovik.sgy.viewModel

import android.content.Context

import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.utils.DfuStarter
import com.brarovik.sgy.viewModel.base.BleStateViewModel

import java.io.File

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

import no.nordicsemi.android.ble.ktx.stateAsFlow

suspend fun DfuViewModel.startRightUpdate(scope: BleStateViewModel.BasicManagerScope, context: Context, file: File) {
    if (!scope.manager.isConnected) {
        waitRightDeviceConnected.postValue(true)
        // Blocks this coroutine until a connected state arrives; the flag is true only during that
        // wait.
        scope.manager.stateAsFlow().filter { it.isConnected }.first()
        waitRightDeviceConnected.postValue(false)
    }
    dfuDeviceName.postValue(scope.manager.device.name)
    rightDfuStarter = DfuStarter(context, scope.manager.address, scope.manager.device.name)
    startDfuProcess(rightDfuStarter!!, file)
    // check device status
    if (!scope.manager.isConnected) {
        // Reconnects before reading device information.
        scope.manager.suspendConnect()
    }
    retry(action = {
        val deviceInfo =
            scope.manager.deviceInformationService.getDeviceInfo()
        deviceInfo.firmwareRevision?.let {
            rightFirmware.postValue(it)
        }
    })
}
