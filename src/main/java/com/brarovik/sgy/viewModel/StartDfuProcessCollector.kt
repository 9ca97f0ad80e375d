/*
 * Relays each DFU progress step emitted by a DfuStarter flow to the view model as left-device
 * process state.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.utils.DfuStarter
import kotlinx.coroutines.flow.FlowCollector

class StartDfuProcessCollector(private val viewModel: DfuViewModel) : FlowCollector<DfuStarter.Process> {
    override suspend fun emit(value: DfuStarter.Process) {

        viewModel.dfuProcessState.postValue(
            DfuViewModel.DfuProcessState.LeftDeviceState(value)
        )

    }
}
