/*
 * Posts every RSSI value from the right pedal manager's flow to model.rightRssi, suspending for as
 * long as the flow emits.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BasePedalViewModel

class RightRssiMonitor(
    private val pedalScope: BasePedalViewModel.PedalManagerScope,
    private val model: PedalViewModel
) {
    suspend fun run() {
        pedalScope.manager.readRssiFlow()
            .collect {
                model.rightRssi.postValue(it)
            }
    }
}
