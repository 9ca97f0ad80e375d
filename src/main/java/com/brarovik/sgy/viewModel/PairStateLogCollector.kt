/*
 * Logs each PairState under the DlsViewModel tag at error level, then posts it to the view model's
 * pairState live data.
 */
package com.brarovik.sgy.viewModel

import android.util.Log

import com.brarovik.sgy.ble.data.PairState

import kotlinx.coroutines.flow.FlowCollector

internal class PairStateLogCollector(
    private val viewModel: PedalViewModel,
) : FlowCollector<PairState> {
    override suspend fun emit(value: PairState) {
        Log.e("DlsViewModel", "PairState:$value")
        viewModel.pairState.postValue(value)
    }
}
