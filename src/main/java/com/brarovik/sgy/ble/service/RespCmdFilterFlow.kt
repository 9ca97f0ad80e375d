/*
 * Narrows a packet flow to one response command; collecting it collects upstream through
 * RespCmdFilterCollector, so nothing is read until collect is called.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RespCmdFilterFlow(
    private val upstream: Flow<Packet>,
    private val respCMD: SgyCMD
) : Flow<Packet> {
    override suspend fun collect(collector: FlowCollector<Packet>) {
        upstream.collect(RespCmdFilterCollector(collector, respCMD))
    }
}
