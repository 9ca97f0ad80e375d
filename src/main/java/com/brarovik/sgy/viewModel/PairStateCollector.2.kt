package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.data.PairState

import kotlinx.coroutines.flow.FlowCollector

internal class PairStateCollector(
    private val viewModel: PedalViewModel,
) : FlowCollector<PairState> {
    /**
     * postValue allows emitting from any thread; observers see the value later.
     */
    override suspend fun emit(value: PairState) {
        viewModel.pairState.postValue(value)
    }
}
