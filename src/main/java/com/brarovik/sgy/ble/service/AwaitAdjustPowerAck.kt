/*
 * Suspends the caller until an acknowledgement for the ratioFactor command appears on packetFlow,
 * then passes that AckModel to the supplied continuation.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.AckModel
import com.brarovik.sgy.extensions.takeOnce

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**挂起并等待接收Ack，设置单点自适应接收补偿系数*/
suspend fun CustomDLSService_1_0.awaitAdjustPowerAck(continuation: CancellableContinuation<AckModel>) {
    packetFlow.takeOnce<AckModel>(SgyCMD.ratioFactor) {
        // The AckModel is handed over unchanged.
        continuation.resume(it)
    }
}
