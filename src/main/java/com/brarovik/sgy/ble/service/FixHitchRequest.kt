package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.AckModel
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun CustomDLSService_1_0.fixHitchRequest(
    data: ByteArray,
    continuation: CancellableContinuation<Boolean>
) {
    // Nothing is sent without a write characteristic and a live manager; the caller gets the
    // failure.
    writeCharacteristic ?: return continuation.resumeWithException(RuntimeException("not writeCharacteristic"))
    manager.get() ?: return continuation.resumeWithException(RuntimeException("not manager"))
    // Sends fixHitch with the caller's data and expects the reply under the same command, parsed
    // as AckModel.
    val model = request(
        AckModel::class.java,
        SgyCMD.fixHitch,
        data,
        SgyCMD.fixHitch
    )
    // The caller receives the device's ack flag.
    continuation.resume(model.ack)
}
