/*
 * Exposes a packet flow as a stream of pair-state models; each collect call starts its own
 * upstream collection around the caller's collector.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.PairStateModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PairStateListenFlow(
    private val upstream: Flow<Packet>
) : Flow<PairStateModel> {

    override suspend fun collect(collector: FlowCollector<PairStateModel>) {
        upstream.collect(PairStateFlowCollector(collector))
    }
}
