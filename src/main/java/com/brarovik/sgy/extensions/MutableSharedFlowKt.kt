/*
 * Turns a shared packet stream into typed models for one command by feeding each matching packet
 * to a new model's handle method.
 */
package com.brarovik.sgy.extensions

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD
import com.brarovik.sgy.ble.model.BaseModel
import com.brarovik.sgy.ble.service.RespCmdFilterFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take

/**
 * Suspends until the first packet with this command arrives, then stops collecting. M needs an
 * accessible no-argument constructor, or newInstance throws.
 */
suspend inline fun <reified M : BaseModel> MutableSharedFlow<Packet>.takeOnce(cmd: SgyCMD, crossinline action: suspend (M) -> Unit) {
    filter { it.cmd == cmd }
        .cancellable()
        .take(1)
        .collect { action(M::class.java.newInstance().also { model -> model.handle(it) }) }
}

/**
 * Nothing is filtered until the flow is collected, and every matching packet yields its own new
 * model.
 */
inline fun <reified M : BaseModel> MutableSharedFlow<Packet>.listen(cmd: SgyCMD): Flow<M> =
    filter { it.cmd == cmd }
        .cancellable()
        .map { M::class.java.newInstance().also { model -> model.handle(it) } }

/** The packets of one command (callers take one of them). */
typealias TakeOnceFilterFlow = RespCmdFilterFlow

fun MutableSharedFlow<Packet>.takeOnceFilter(cmd: SgyCMD) = TakeOnceFilterFlow(this, cmd)
