/*
 * Flow collector that posts each received RSSI integer to the view model's rightRssi.
 */
package com.brarovik.sgy.viewModel

import kotlinx.coroutines.flow.FlowCollector

internal class RightRssiCollector(private val viewModel: DlsViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.rightRssi.postValue(value)
    }
}
