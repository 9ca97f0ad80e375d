/*
 * When the manager is ready, cancels any running left product job and launches a new one with the
 * given scope and handler. It then retries reading the left device info. When the manager is not
 * ready, it does nothing.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.viewModel.base.BleStateViewModel

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun DlsViewModel.updateLeftDataOnResume(
    scope: BleStateViewModel.BasicManagerScope,
    safeScope: CoroutineScope,
    exceptionHandler: CoroutineExceptionHandler
) {
    if (scope.manager.isReady) {
        // Cancelling first means only the newest job stays referenced and running from here.
        leftProductJob?.cancel()
        leftProductJob = safeScope.launch(exceptionHandler) {
            UpdateLeftDataBlock(scope, this@updateLeftDataOnResume).invoke(this)
        }
        // Runs in this coroutine, alongside the launched job.
        retry {
            retryLeftDeviceInfo(scope)
        }
    }
}
