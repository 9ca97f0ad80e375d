/*
 * Collector that discards every connection state it receives.
 */
package com.brarovik.sgy.viewModel

import kotlinx.coroutines.flow.FlowCollector

import no.nordicsemi.android.ble.ktx.state.ConnectionState

internal object NoopConnectionStateCollector : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
    }
}
