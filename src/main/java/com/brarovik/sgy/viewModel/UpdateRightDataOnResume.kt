/*
 * Waits 200 ms, then starts collecting the right RSSI in a separate coroutine. After that it
 * retries reading the right device info in the current coroutine.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.viewModel.base.BleStateViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

internal suspend fun DlsViewModel.updateRightDataOnResume(
    coroutineScope: CoroutineScope,
    scope: BleStateViewModel.BasicManagerScope
) {
    delay(200L)
    coroutineScope.async { collectRightRssi(scope) }
    retry {
        retryRightDeviceInfo(scope)
    }
}
