/*
 * Restarts rightProductJob as a coroutine that runs updateRightDataOnResume, and does nothing when
 * the manager is not ready.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun DlsViewModel.updateRightData(
    scope: BleStateViewModel.BasicManagerScope,
    safeScope: CoroutineScope,
    handler: CoroutineExceptionHandler
) {
    if (!scope.manager.isReady) return
    // Cancelling before relaunching stops a second launch from here running beside the first.
    rightProductJob?.cancel()
    rightProductJob = safeScope.launch(handler) {
        updateRightDataOnResume(this, scope)
    }
}
