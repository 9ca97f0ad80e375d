/*
 * Asks the managed device whether it accepts an OTA update and writes the answer into the
 * caller-supplied boolean reference.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BleStateViewModel
import kotlin.jvm.internal.Ref

class IsCanUpdateBlock(private val isRightCanOTA: Ref.BooleanRef) {
    suspend operator fun invoke(scope: BleStateViewModel.BasicManagerScope) {
        val manager = scope.manager
        isRightCanOTA.element = manager.dlsServiceV10.canOTA().isCanOTA
    }
}
