/*
 * Connects a Packet flow to a suspended caller. Emit creates an AdjustZeroRecordModel by
 * reflection, lets it parse the packet, and resumes the continuation with the model's records.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.AdjustZeroRecordModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.resume

class AdjustZeroRecordCollector(private val continuation: CancellableContinuation<Any?>) : FlowCollector<Packet> {
    override suspend fun emit(value: Packet) {
        val model = AdjustZeroRecordModel::class.java.newInstance()
        model.handle(value)
        continuation.resume(model.records)
    }
}
