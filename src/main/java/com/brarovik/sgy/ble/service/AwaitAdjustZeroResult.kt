/*
 * Waits on packetFlow for the zeroAdjust reply and converts its nested value into an
 * AdjustZeroResult for the caller's continuation.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.OriginalModel
import com.brarovik.sgy.constans.AdjustZeroResult
import com.brarovik.sgy.extensions.takeOnce

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**设备调零结果返回*/
suspend fun CustomDLSService_1_0.awaitAdjustZeroResult(continuation: CancellableContinuation<AdjustZeroResult>) {
    // If the model or its inner value is null, this handler leaves the continuation unresumed.
    packetFlow.takeOnce<OriginalModel>(SgyCMD.zeroAdjust) { model ->
        model.value?.value?.let { v ->
            continuation.resume(AdjustZeroResult.from(v))
        }
    }
}
