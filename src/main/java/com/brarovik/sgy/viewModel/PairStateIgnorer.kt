/*
 * Collects pair states and discards each one, so a flow runs only for its side effects.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.data.PairState
import kotlinx.coroutines.flow.FlowCollector

object PairStateIgnorer : FlowCollector<PairState?> {
    override suspend fun emit(value: PairState?) {
    }
}
