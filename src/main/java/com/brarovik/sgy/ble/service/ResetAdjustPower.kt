/*
 * Resumes the given continuation with an OriginalModel built from the first resetRatioFactor
 * packet.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.OriginalModel
import com.brarovik.sgy.extensions.TakeOnceFilterFlow

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.take

internal suspend fun Flow<Packet>.awaitOriginalModel(
    continuation: CancellableContinuation<OriginalModel>
) {
    // take(1) ends collection after one packet, so the continuation resumes once; cancellable()
    // checks for job cancellation on each emission.
    TakeOnceFilterFlow(this, SgyCMD.resetRatioFactor)
        .cancellable()
        .take(1)
        .collect(OriginalModelCollector(continuation))
}
