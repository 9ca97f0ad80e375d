/*
 * Collecting this flow collects the source through a ConnectedStateFilter, so the caller's
 * collector only receives connected states.
 */
package com.brarovik.sgy.viewModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import no.nordicsemi.android.ble.ktx.state.ConnectionState

class ConnectedStateFlow(private val source: Flow<ConnectionState>) : Flow<ConnectionState> {
    override suspend fun collect(collector: FlowCollector<ConnectionState>) =
        source.collect(ConnectedStateFilter(collector))
}
