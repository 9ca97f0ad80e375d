/*
 * Posts each RSSI reading from the manager's flow into rightRssi until the flow ends.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel

internal suspend fun DlsViewModel.collectRightRssi(scope: BleStateViewModel.BasicManagerScope) {
    scope.manager.readRssiFlow().collect(RightRssiCollector(this))
}
