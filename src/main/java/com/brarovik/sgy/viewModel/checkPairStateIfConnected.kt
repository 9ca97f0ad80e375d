/*
 * Starts a pair-state check only when the manager is already connected and otherwise returns at
 * once.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.checkPairStateIfConnected(
    model: DlsViewModel,
    scope: BleStateViewModel.BasicManagerScope
) {
    if (scope.manager.isConnected) {
        // Connection is tested on scope, but the check uses the receiver that useLeftManager
        // supplies.
        model.useLeftManager { checkPairStateWhenReady(model, this) }
    }
}
