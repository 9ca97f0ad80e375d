/*
 * Forwards each download State emitted by a flow into the view model's process state, wrapped as a
 * Download step.
 */
package com.brarovik.sgy.viewModel

import kotlinx.coroutines.flow.FlowCollector
import zlc.season.downloadx.State

class DownloadStateCollector(private val viewModel: DfuViewModel) :
    FlowCollector<State> {
    override suspend fun emit(value: State) {
        viewModel.dfuProcessState.postValue(
            DfuViewModel.DfuProcessState.Download(
                value
            )
        )
    }
}
