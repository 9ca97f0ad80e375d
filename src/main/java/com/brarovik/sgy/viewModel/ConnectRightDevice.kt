/*
 * Suspends until the right device connects; any thrown error, including cancellation, instead
 * posts true to waitRightDeviceConnected.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel

/**
 * 对device进行连接操作，如果连接失败直接标记。
 */
public suspend fun DfuViewModel.connectRightDevice(scope: BleStateViewModel.BasicManagerScope) {
    try {
        scope.manager.suspendConnect()
    } catch (e: Throwable) {
        waitRightDeviceConnected.postValue(true)
    }
}
