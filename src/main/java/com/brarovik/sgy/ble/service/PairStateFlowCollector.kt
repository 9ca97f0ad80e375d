/*
 * Maps each upstream packet to a fresh PairStateModel and passes it downstream, one model per
 * packet, keeping the upstream order.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.PairStateModel

import kotlinx.coroutines.flow.FlowCollector

class PairStateFlowCollector(
    private val collector: FlowCollector<PairStateModel>
) : FlowCollector<Packet> {
    override suspend fun emit(value: Packet) {
        val model = PairStateModel::class.java.newInstance()
        model.handle(value)
        collector.emit(model)
    }
}
