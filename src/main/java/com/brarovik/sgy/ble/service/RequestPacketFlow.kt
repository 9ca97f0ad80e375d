package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.BaseModel

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.take

// Waits for the first packet answering respCMD and hands it on as a model.
internal suspend fun <T : BaseModel> Flow<Packet>.collectResponse(
    respCMD: SgyCMD,
    modelClazz: Class<out T>,
    continuation: CancellableContinuation<T>
) {
    // take(1) ends collection after the first match so the continuation resumes once; without one,
    // it waits.
    RespCmdFilterFlow(this, respCMD)
        .take(1)
        .collect(RequestPacketCollector(modelClazz, continuation))
}
