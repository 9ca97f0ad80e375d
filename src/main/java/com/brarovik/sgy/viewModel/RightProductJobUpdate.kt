/*
 * After a 200 ms delay, replaces the right pedal's product job with a new one, then reads device
 * information inside retry.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.viewModel.base.BasePedalViewModel.PedalManagerScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.updateRightProductJob(
        model: PedalViewModel,
        scope: PedalManagerScope
) {
    delay(200)
    // Cancelling first stops any earlier job before its reference is overwritten, so two jobs
    // don't run together.
    model.rightProductJob?.cancel()
    model.rightProductJob = launch { rightProductLaunch(scope, model) }

    // Device information
    retry { rightDeviceInfoRetry(scope, model) }
}
