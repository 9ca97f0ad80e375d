/*
 * Posts each RSSI integer from the collected flow into the view model's leftRssi live data.
 */
package com.brarovik.sgy.viewModel

import kotlinx.coroutines.flow.FlowCollector

internal class LeftRssiCollector(
    private val viewModel: PedalViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.leftRssi.postValue(value)
    }
}
