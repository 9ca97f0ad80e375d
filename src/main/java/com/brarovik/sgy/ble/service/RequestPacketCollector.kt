package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.BaseModel

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector

// Builds the response model from the packet and resumes the waiting request with it.
internal class RequestPacketCollector<T : BaseModel>(
    private val modelClazz: Class<out T>,
    private val continuation: CancellableContinuation<T>
) : FlowCollector<Packet> {
    /**
     * Resuming twice throws, so upstream must deliver only one packet; the model class needs a
     * no-arg constructor.
     */
    override suspend fun emit(value: Packet) {
        val model = modelClazz.newInstance()
        model.handle(value)
        continuation.resume(model)
    }
}
