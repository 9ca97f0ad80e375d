/*
 * Waits for the first packet in the service's packet flow whose command is getSensor. It hands
 * that packet to SensorTypeTakeOnceCollector, which resumes the continuation with the parsed
 * IntModel.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.IntModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

private class SensorTypeLambda(
    private val service: CustomDLSService_1_0, val continuation: CancellableContinuation<IntModel>
) {
    suspend operator fun invoke() {
        // take(1) stops after one matching packet, so the continuation resumes once; cancellable()
        // checks for cancellation at each packet.
        service.packetFlow.filter { it.cmd == SgyCMD.getSensor }.cancellable().take(1)
            .collect(
                SensorTypeTakeOnceCollector(continuation)
            )
    }
}
