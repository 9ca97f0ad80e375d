/*
 * Suspends while collecting the manager's RSSI flow, handing each reading to LeftRssiCollector so
 * it reaches the view model.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BasePedalViewModel

internal suspend fun BasePedalViewModel.PedalManagerScope.collectLeftRssi(viewModel: PedalViewModel) {
        manager.readRssiFlow()
                .collect(LeftRssiCollector(viewModel))
}
