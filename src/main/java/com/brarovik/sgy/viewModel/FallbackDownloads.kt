/*
 * Launches, under the given exception handler, a coroutine that downloads fallback firmware and
 * then flashes it. The left file is fetched when a left URL exists. The right file is fetched only
 * for a double-slide device with a right URL. Both downloads run before any flashing starts.
 */
package com.brarovik.sgy.viewModel

import android.content.Context

import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.utils.DfuStarter

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchFallbackDownloads(
    exceptionHandler: CoroutineExceptionHandler,
    model: DfuViewModel,
    context: Context
) = launch(exceptionHandler) {
    val leftFile = model.leftFallbackUrl?.let { model.startDownload(it) }
    val rightFile = if (model.isDoubleSlide) {
        model.rightFallbackUrl?.let { model.startDownload(it) }
    } else {
        null
    }
    leftFile?.let { file ->
        model.useLeftManager { StartFallbackLeftBlock(model, context, file)(this) }
    }
    rightFile?.let { file ->
        model.useRightManager {
            model.dfuDeviceName.postValue(manager.device.name)
            val starter = DfuStarter(context, manager.address, manager.device.name)
            model.rightDfuStarter = starter
            model.startDfuProcess(starter, file)
            // DFU can leave the manager disconnected, so it reconnects before reading the right
            // firmware.
            if (!manager.isConnected) manager.suspendConnect()
            retry { RightFirmwareReadBlock(this, model)() }
        }
    }
    // Reached only if no step threw. A failure skips both posts and goes to the exception handler.
    model.dfuProcessState.postValue(DfuViewModel.DfuProcessState.Done(true))
    model.pageState.postValue(DfuViewModel.Page.Success)
}
