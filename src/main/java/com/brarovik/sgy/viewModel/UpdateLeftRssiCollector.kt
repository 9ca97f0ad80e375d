/*
 * Posts each RSSI value from the collected flow, unchanged, to the view model's leftRssi.
 */
package com.brarovik.sgy.viewModel

import kotlinx.coroutines.flow.FlowCollector

internal class UpdateLeftRssiCollector(private val viewModel: DlsViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.leftRssi.postValue(value)
    }
}
