/*
 * Waits on the service's packet flow for the first setSensor reply and hands it to
 * SetSensorAckCollector, which resumes the given continuation with the parsed AckModel.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.AckModel
import com.brarovik.sgy.extensions.takeOnceFilter

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.take

class SetSensorCollector(
    private val service: CustomDLSService_1_0,
    private val continuation: CancellableContinuation<AckModel>
) {

    suspend operator fun invoke() {
        // take(1) ends the collection after one packet, and cancellable() stops the wait once the
        // caller's coroutine is cancelled.
        service.packetFlow.takeOnceFilter(SgyCMD.setSensor)
            .cancellable()
            .take(1)
            .collect(SetSensorAckCollector(continuation))
    }

}
