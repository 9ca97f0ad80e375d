/*
 * Converts one incoming packet into an OriginalModel and resumes the waiting coroutine with it;
 * awaitOriginalModel limits it to a single packet.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.OriginalModel

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector

class OriginalModelCollector(
    private val continuation: CancellableContinuation<OriginalModel>
) : FlowCollector<Packet> {
    override suspend fun emit(value: Packet) {
        // Reflection needs a public no-argument constructor.
        val model = OriginalModel::class.java.newInstance()
        model.handle(value)
        continuation.resume(model)
    }
}
