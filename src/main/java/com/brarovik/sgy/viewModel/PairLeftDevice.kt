/*
 * Sends setPairState(2) through the DLS service and collects the resulting flow with
 * LeftPairStateCollector, suspending until it completes.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel

internal suspend fun BleStateViewModel.BasicManagerScope.pairLeftDevice(
        viewModel: PedalViewModel) {
    manager
        .dlsServiceV10
        .setPairState(2)
        .collect(LeftPairStateCollector(viewModel))
}
