/*
 * Waits for the first packet in the service's packet flow whose command is getScaleFactor. It
 * hands that packet to ScaleFactorTakeOnceCollector, which resumes the continuation with the
 * parsed model.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.ScaleFactorModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

private class ScaleFactorLambda(
    private val service: CustomDLSService_1_0, val continuation: CancellableContinuation<ScaleFactorModel>
) {
    suspend operator fun invoke() {
        // take(1) ends collection after one match, so the continuation resumes once; cancellable()
        // checks for cancellation at each packet.
        service.packetFlow.filter { it.cmd == SgyCMD.getScaleFactor }.cancellable().take(1)
            .collect(ScaleFactorTakeOnceCollector(continuation))
    }
}
