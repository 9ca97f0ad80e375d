/*
 * Runs a firmware update on the left device. It waits for a connection and skips the update when
 * the stored firmware already equals the offered version. Otherwise it starts DFU with a starter
 * saved in leftDfuStarter, then reconnects if needed and reads the firmware revision back.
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

suspend fun DfuViewModel.startLeftUpdate(scope: BleStateViewModel.BasicManagerScope, context: Context, file: File) {
    if (!scope.manager.isConnected) {
        waitLeftDeviceConnected.postValue(true)
        // Suspends until the manager's state flow emits a connected state.
        scope.manager.stateAsFlow().filter { it.isConnected }.first()
        waitLeftDeviceConnected.postValue(false)
    }
    // Equality also holds when both values are null, so a missing version returns early too.
    if (leftFirmware.value == leftUpdateInfoModel.value?.version) {
        return
    }
    dfuDeviceName.postValue(scope.manager.device.name)
    leftDfuStarter = DfuStarter(context, scope.manager.address, scope.manager.device.name)
    startDfuProcess(leftDfuStarter!!, file)
    // check device status
    if (!scope.manager.isConnected) {
        // The link can be down once DFU returns, so it reconnects before querying device
        // information.
        scope.manager.suspendConnect()
    }
    retry(action = {
        val deviceInfo =
            scope.manager.deviceInformationService.getDeviceInfo()
        deviceInfo.firmwareRevision?.let {
            // Posted only when the revision is non-null.
            leftFirmware.postValue(it)
        }
    })
}
