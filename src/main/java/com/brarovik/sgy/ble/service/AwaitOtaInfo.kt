/*
 * Waits on packetFlow for the prepareOTA reply and resumes the caller's continuation with the
 * received OTAInfoModel.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.OTAInfoModel
import com.brarovik.sgy.extensions.takeOnce

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**挂起并等待接收设备OTA信息*/
suspend fun CustomDLSService_1_0.awaitOtaInfo(continuation: CancellableContinuation<OTAInfoModel>) {
    packetFlow.takeOnce<OTAInfoModel>(SgyCMD.prepareOTA) {
        // The model is passed on without checking its contents.
        continuation.resume(it)
    }
}
