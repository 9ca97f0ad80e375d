/*
 * Builds an AckModel from the single dataUploadToggle reply it receives and resumes the suspended
 * caller's continuation with that model.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.AckModel

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector

/** Resumes the waiting call with the acknowledgement parsed from the packet. */
class ToggleDataUploadAckCollector(
    private val continuation: CancellableContinuation<AckModel>
) : FlowCollector<Packet> {

    override suspend fun emit(value: Packet) {
        // Each packet gets a new model instance, so no state carries over between replies.
        val model = AckModel::class.java.newInstance().apply {
            handle(value)
        }
        // A second emit would resume twice and throw, which the upstream take(1) prevents.
        continuation.resume(model)
    }
}
