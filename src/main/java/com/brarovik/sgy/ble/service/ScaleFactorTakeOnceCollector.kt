/*
 * Builds a fresh ScaleFactorModel from one scale-factor packet, lets handle parse the packet into
 * it, and resumes the waiting continuation with that model.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.ScaleFactorModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.resume

internal class ScaleFactorTakeOnceCollector(
    val continuation: CancellableContinuation<ScaleFactorModel>
) : FlowCollector<Packet> {
    override suspend fun emit(value: Packet) {
        // newInstance needs a no-argument constructor, and the resume runs only after handle has
        // filled the model.
        ScaleFactorModel::class.java.newInstance().apply { this.handle(value) }.apply {
            continuation.resume(this)
        }
    }
}
