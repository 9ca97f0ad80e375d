/*
 * Waits on packetFlow for the reply to prepareOTA, which is the command writePrepareOta sends,
 * logs the reply's fallback version and resumes the caller with the whole model.
 */
package com.brarovik.sgy.ble.service

import android.util.Log
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.OTAInfoModel
import com.brarovik.sgy.extensions.takeOnce
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

suspend fun CustomDLSService_1_0.awaitFallbackVersion(continuation: CancellableContinuation<OTAInfoModel>) {
    packetFlow.takeOnce<OTAInfoModel>(SgyCMD.prepareOTA) { model ->
        Log.e("DLSService", model.fallbackVersion.toString())
        continuation.resume(model)
    }
}
