/*
 * Asks the view model to connect the right side, but only in double-slide mode and when this
 * scope's manager is not connected.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel

// Right sensor
internal class ReconnectRightBlock(
    private val viewModel: DlsViewModel
) : BleStateViewModel.Block {
    override suspend fun invoke(scope: BleStateViewModel.BasicManagerScope) {
        // Because of short-circuit evaluation, isConnected is only called when isDoubleSlide is
        // true.
        if (viewModel.isDoubleSlide
                && !scope.manager.isConnected()) { // 双滑轨才需要连接右侧
            viewModel.connectRight()
        }
    }
}
