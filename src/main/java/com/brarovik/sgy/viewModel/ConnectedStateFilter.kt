/*
 * Wraps a downstream collector and forwards only connection states whose isConnected is true;
 * every other state is dropped.
 */
package com.brarovik.sgy.viewModel

import kotlinx.coroutines.flow.FlowCollector

import no.nordicsemi.android.ble.ktx.state.ConnectionState

class ConnectedStateFilter(private val collector: FlowCollector<ConnectionState>) :
    FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        if (value.isConnected) {
            collector.emit(value)
        }
    }
}
