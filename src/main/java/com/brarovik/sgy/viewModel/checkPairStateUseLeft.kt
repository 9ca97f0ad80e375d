/*
 * Sets pairing to Scanning and waits 200 ms. It then starts checkPairState concurrently, writes
 * pair state 2 through the manager's dlsServiceV10 and collects the flow that call returns.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.data.PairState
import com.brarovik.sgy.viewModel.base.BleStateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

suspend fun CoroutineScope.checkPairStateUseLeft(
    model: DlsViewModel,
    scope: BleStateViewModel.BasicManagerScope
) {
    model.pairState.postValue(PairState.Scanning)
    delay(200L)
    async {
        model.checkPairState(scope)
    }
    val state = scope.manager.dlsServiceV10.setPairState(2)
    // The empty body only drives the flow, and this call suspends until the flow completes.
    state.collect {
    }
}
