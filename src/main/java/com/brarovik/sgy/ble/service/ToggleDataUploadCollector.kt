/*
 * Suspends until the service's packet flow yields a dataUploadToggle packet, then lets
 * ToggleDataUploadAckCollector resume the continuation with its parsed acknowledgement.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.AckModel
import com.brarovik.sgy.extensions.takeOnceFilter

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.take

class ToggleDataUploadCollector(
    private val service: CustomDLSService_1_0,
    private val continuation: CancellableContinuation<AckModel>
) {

    suspend operator fun invoke() {
        // Collection finishes after one matching packet; if the caller is cancelled first,
        // cancellable() ends the wait without resuming.
        service.packetFlow.takeOnceFilter(SgyCMD.dataUploadToggle)
            .cancellable()
            .take(1)
            .collect(ToggleDataUploadAckCollector(continuation))
    }

}
