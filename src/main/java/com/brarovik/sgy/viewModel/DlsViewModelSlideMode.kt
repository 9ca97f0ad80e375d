/*
 * Switches the slide mode. It first makes the device's pair type match the mode, retrying a timed
 * write if it differs. It then waits so the switch takes at least a second, and notifies the left
 * product, plus the right one in Double mode.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.constans.SlideMode
import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.viewModel.base.BleStateViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

suspend fun DlsViewModel.changeSlideModeScope(
    scope: BleStateViewModel.BasicManagerScope,
    mode: SlideMode
) {
    val start = System.currentTimeMillis()
    // Pair type sent to the device: 1 for single, 2 for double
    if (scope.manager.dlsServiceV10.getPairState().value != (if (mode != SlideMode.Single) 2 else 1)) retry(
        3
    ) {
        withTimeout(15000) {
            scope.manager.dlsServiceV10.setPairState(if (mode != SlideMode.Single) 2 else 1)
                .collect(PairStateLogger)
        }
    }
    // Spend at least one second in total before switching
    if (System.currentTimeMillis() - start < 1000) {
        // This waits a full second, not the remainder: if 300 ms have already passed, the total
        // becomes about 1300 ms.
        delay(1000)
    }
    setupSlideMode(mode)
    onLeftProductReady(scope.manager)
    if (mode == SlideMode.Double) useRightManager {
        onRightProductReady(this.manager)
    }
}
