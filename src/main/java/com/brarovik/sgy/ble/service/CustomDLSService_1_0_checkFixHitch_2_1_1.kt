/*
 * Sends a one-byte zero payload through request, expects a fixHitchResp reply, and resumes the
 * continuation with that reply's raw bytes, failing it first when there is no write characteristic
 * or manager.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.OriginalModel
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal suspend fun CustomDLSService_1_0.requestFixHitch(continuation: CancellableContinuation<ByteArray>) {
    if (writeCharacteristic == null) return continuation.resumeWithException(RuntimeException("not writeCharacteristic"))
    this.manager.get() ?: return continuation.resumeWithException(RuntimeException("not manager"))

    val model = request(
        OriginalModel::class.java,
        SgyCMD.fixHitchResp, ByteArray(1) { 0x00 },
        SgyCMD.fixHitchResp
    )
    // A missing reply resumes with an empty array rather than an exception.
    continuation.resume(model.value?.value ?: byteArrayOf())
}
