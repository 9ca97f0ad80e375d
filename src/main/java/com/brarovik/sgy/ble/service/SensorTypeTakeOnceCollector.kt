/*
 * Builds a fresh IntModel from one sensor packet, lets handle parse the packet into it, and
 * resumes the waiting continuation with that model.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.IntModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.resume

internal class SensorTypeTakeOnceCollector(
    val continuation: CancellableContinuation<IntModel>
) : FlowCollector<Packet> {
    override suspend fun emit(value: Packet) {
        // newInstance needs a no-argument constructor, and the resume follows handle.
        IntModel::class.java.newInstance().apply { this.handle(value) }.apply {
            continuation.resume(this)
        }
    }
}
