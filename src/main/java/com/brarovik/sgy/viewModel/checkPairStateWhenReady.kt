/*
 * When the manager is ready, cancels any stored pair-state check job and stores a new one that
 * runs checkPairStateUseLeft.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.checkPairStateWhenReady(
    model: DlsViewModel,
    scope: BleStateViewModel.BasicManagerScope
) {
    if (scope.manager.isReady) {
        // Cancelling before replacing keeps an earlier check from running alongside the new one. A
        // null job is skipped.
        model.checkPairStateJob?.cancel()
        model.checkPairStateJob = async {
            checkPairStateUseLeft(model, scope)
        }
    }
}
