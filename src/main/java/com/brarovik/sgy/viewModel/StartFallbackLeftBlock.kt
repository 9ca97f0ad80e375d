/*
 * Starts the firmware update on the left device through a DfuStarter, then reconnects if needed
 * and reads back the firmware revision inside retry.
 */
package com.brarovik.sgy.viewModel

import android.content.Context
import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.utils.DfuStarter
import com.brarovik.sgy.viewModel.base.BleStateViewModel
import java.io.File

class StartFallbackLeftBlock(
    private val viewModel: DfuViewModel,
    private val context: Context,
    private val file: File
) {
    suspend operator fun invoke(scope: BleStateViewModel.BasicManagerScope) {
        viewModel.dfuDeviceName.postValue(scope.manager.device.name)
        val starter = DfuStarter(context, scope.manager.address, scope.manager.device.name)
        // The view model keeps this starter as its left-device starter.
        viewModel.leftDfuStarter = starter
        viewModel.startDfuProcess(starter, file)

        // Reconnect after the update and read back the new firmware revision
        val manager = scope.manager
        // The revision read needs a live connection, so it only connects when not already
        // connected.
        if (!manager.isConnected) manager.suspendConnect()
        retry { LeftFirmwareReadBlock(scope, viewModel).invoke() }
    }
}
