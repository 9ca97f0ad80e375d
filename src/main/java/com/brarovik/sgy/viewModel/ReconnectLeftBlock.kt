/*
 * Asks the view model to connect the left side when this scope's manager is not connected.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel

internal class ReconnectLeftBlock(
    private val viewModel: DlsViewModel
) : BleStateViewModel.Block {
    override suspend fun invoke(scope: BleStateViewModel.BasicManagerScope) {
        // If the manager is already connected, nothing happens.
        if (!scope.manager.isConnected()) {
            viewModel.connectLeft()
        }
    }
}
