/*
 * Waits on packetFlow for a getPairState reply and resumes the caller with the IntModel unchanged.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.IntModel
import com.brarovik.sgy.extensions.takeOnce
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

suspend fun CustomDLSService_1_0.awaitPairState(continuation: CancellableContinuation<IntModel>) {
    packetFlow.takeOnce<IntModel>(SgyCMD.getPairState) { model ->
        continuation.resume(model)
    }
}
