/*
 * Launches the right pedal's product job update in a child coroutine with the given exception
 * handler, but only when the pedal manager reports ready.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BasePedalViewModel.PedalManagerScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.onRightPedalManagerReady(
        scope: PedalManagerScope,
        handler: CoroutineExceptionHandler,
        model: PedalViewModel
) {
    if (scope.manager.isReady()) {
        launch(handler) { updateRightProductJob(model, scope) }
    }
}
