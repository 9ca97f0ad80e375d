package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.data.PairState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Discards every value, for collecting a pair-state flow only for its side effects.
 */
object PairStateCollector : FlowCollector<PairState> {
    override suspend fun emit(value: PairState) {

    }
}
