package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.OriginalModel
import kotlinx.coroutines.CancellableContinuation
import no.nordicsemi.android.ble.data.Data
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Requests the device state and resumes the caller with whether it is charging.
 */
internal class IsChargingLambda(
    private val service: CustomDLSService_1_0, private val continuation: CancellableContinuation<Boolean>
) {
    suspend operator fun invoke() {
        // No request is sent while the write characteristic or the manager is absent; the caller
        // gets the failure.
        service.writeCharacteristic ?: return continuation.resumeWithException(RuntimeException("not writeCharacteristic"))
        service.manager.get() ?: return continuation.resumeWithException(RuntimeException("not manager"))
        (service.request(OriginalModel::class.java, SgyCMD.getDeviceState, byteArrayOf(0), SgyCMD.getDeviceState).value)
            ?.let {
                if (it.size() >= 11) {
                    // Byte at offset 11 of the device state is 1 while charging
                    val isCharging = (it.getIntValue(Data.FORMAT_UINT8, 11)) == 1
                    continuation.resume(isCharging)
                } else {
                    // A state reply shorter than 11 bytes is reported as not charging.
                    continuation.resume(false)
                }
            }
    }
}
