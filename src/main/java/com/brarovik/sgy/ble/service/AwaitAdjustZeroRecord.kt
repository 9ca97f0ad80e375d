/*
 * Waits on packetFlow for a getZeroAdjustRecord reply, which is the command writeZeroAdjustRecord
 * sends, and resumes the caller with that reply's records.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.AdjustZeroRecordModel
import com.brarovik.sgy.extensions.takeOnce
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

suspend fun CustomDLSService_1_0.awaitAdjustZeroRecord(continuation: CancellableContinuation<Collection<AdjustZeroRecordModel.Record>>) {
    // A continuation can be resumed only once.
    packetFlow.takeOnce<AdjustZeroRecordModel>(SgyCMD.getZeroAdjustRecord) { model ->
        continuation.resume(model.records)
    }
}
