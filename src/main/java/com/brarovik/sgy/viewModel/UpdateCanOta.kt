/*
 * Asks the device's dlsServiceV10 whether OTA is allowed and writes the answer into the caller's
 * BooleanRef.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel
import kotlin.jvm.internal.Ref

/**
 * 查询设备是否可以进行OTA升级。
 */
public suspend fun updateCanOta(scope: BleStateViewModel.BasicManagerScope, isLeftCanOTA: Ref.BooleanRef) {
    isLeftCanOTA.element = scope.manager.dlsServiceV10.canOTA().isCanOTA
}
