/*
 * Two collectors for PairState flows: PairStateCollector ignores every value it receives, while
 * LeftPairStateCollector posts each value to the view model's pairState.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.data.PairState
import kotlinx.coroutines.flow.FlowCollector

object PairStateCollector : FlowCollector<PairState> {
    override suspend fun emit(value: PairState) {

    }
}

internal class LeftPairStateCollector(
    private val viewModel: PedalViewModel,
) : FlowCollector<PairState> {
    override suspend fun emit(value: PairState) {
        viewModel.pairState.postValue(value)
    }
}
