/*
 * Starts the right pedal's RSSI monitor as a child coroutine and returns without awaiting its
 * result.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BasePedalViewModel.PedalManagerScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.rightProductLaunch(
        scope: PedalManagerScope,
        model: PedalViewModel
) {
    async { RightRssiMonitor(scope, model).run() }
}
