/*
 * Only when isDoubleSlide is true, starts pairLeftDevice asynchronously in safeScope and returns
 * without awaiting it.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

fun BleStateViewModel.BasicManagerScope.pairDoubleSlide(
    viewModel: PedalViewModel,
    safeScope: CoroutineScope
) {
    if (viewModel.isDoubleSlide) {
        safeScope.async {
            pairLeftDevice(viewModel)
        }
    }
}
