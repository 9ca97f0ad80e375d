/*
 * Marks the view model's pairing state as StartScan, then sets pair state 2 on the manager's
 * service and collects the resulting flow with PairStateCollector.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.data.PairState
import com.brarovik.sgy.viewModel.base.BleStateViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class PairLaunchBlock(
    private val safeScope: CoroutineScope,
    private val viewModel: DlsViewModel
) : BleStateViewModel.Block {
    override suspend fun invoke(scope: BleStateViewModel.BasicManagerScope) {
        // The work runs in safeScope rather than the caller's scope, and the Deferred is never
        // awaited, so invoke returns straight away.
        safeScope.async {
            viewModel.pairState.postValue(PairState.StartScan)
            scope.manager.dlsServiceV10.setPairState(2).collect(PairStateCollector)
        }
    }
}
