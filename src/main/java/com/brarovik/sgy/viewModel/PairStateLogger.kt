/*
 * Collects pair states and logs each value, including null, at error level under the PairState
 * tag.
 */
package com.brarovik.sgy.viewModel

import android.util.Log
import com.brarovik.sgy.ble.data.PairState
import kotlinx.coroutines.flow.FlowCollector

object PairStateLogger : FlowCollector<PairState?> {
    override suspend fun emit(value: PairState?) {
        Log.e("PairState", "$value")
    }
}
