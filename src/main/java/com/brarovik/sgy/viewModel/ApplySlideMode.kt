/*
 * Switches the pedal between single and double mode: it writes the device's pair state only when
 * it differs, waits, applies the mode locally, then readies the left product and, in double mode,
 * the right one.
 */
package com.brarovik.sgy.viewModel

import android.util.Log

import com.brarovik.sgy.constans.SlideMode
import com.brarovik.sgy.extensions.retry
import com.brarovik.sgy.viewModel.base.BleStateViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend fun PedalViewModel.applySlideMode(
    scope: BleStateViewModel.BasicManagerScope, //左右配对
    slideMode: SlideMode
) {
    val start = System.currentTimeMillis()
    val pairResult =
        scope.manager.dlsServiceV10.getPairState()
    // Single maps to pair state 1; any other mode maps to 2.
    val value = if (slideMode == SlideMode.Single) 1 else 2
    if (pairResult.value != value) {
        retry(3) {
            // Each attempt under retry(3) is cut off after 15 seconds.
            withTimeout(15 * 1000L) {
                scope.manager.dlsServiceV10.setPairState(value).collect {
                    Log.e("PairState", it.toString())
                }
            }
        }
    }
    val elapsed = System.currentTimeMillis() - start
    // A full second is added, not the remainder: 400 ms elapsed gives about 1400 ms in total.
    if (elapsed < 1000) delay(1000)


    setupSlideMode(slideMode)
    onLeftProductReady(scope.manager)

    if (slideMode == SlideMode.Double) {//双踏板模式下去查询另一台设备
        useRightManager {
            onRightProductReady(manager)
        }
    }
}
