/*
 * Bridges one packet from a flow to a suspended caller: a fresh AckModel is built, fills itself
 * from the packet, and resumes the continuation.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.AckModel

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector

/** Resumes the waiting call with the acknowledgement parsed from the packet. */
class SetSensorAckCollector(
    private val continuation: CancellableContinuation<AckModel>
) : FlowCollector<Packet> {

    override suspend fun emit(value: Packet) {
        // Reflective construction needs AckModel to have an accessible no-argument constructor.
        val model = AckModel::class.java.newInstance().apply {
            handle(value)
        }
        // A continuation may be resumed only once, so this relies on take(1) upstream.
        continuation.resume(model)
    }
}
