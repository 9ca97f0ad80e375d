/*
 * Forwards packets whose cmd equals respCMD to the wrapped collector and silently drops all
 * others, keeping their order.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.data.SgyCMD

import kotlinx.coroutines.flow.FlowCollector

class RespCmdFilterCollector(
    private val collector: FlowCollector<Packet>,
    private val respCMD: SgyCMD
) : FlowCollector<Packet> {
    override suspend fun emit(value: Packet) {
        if (value.cmd == respCMD) {
            collector.emit(value)
        }
    }
}
