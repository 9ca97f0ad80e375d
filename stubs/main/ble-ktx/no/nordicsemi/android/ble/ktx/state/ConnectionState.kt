// Stand-in for Nordic's ble-ktx (no.nordicsemi.android.ble.ktx), not served by any registry: only the members this app calls, written from its callers.
package no.nordicsemi.android.ble.ktx.state

sealed class ConnectionState {
    object Connecting : ConnectionState()
    object Initializing : ConnectionState()
    object Ready : ConnectionState()
    object Disconnecting : ConnectionState()

    data class Disconnected(val reason: Reason) : ConnectionState() {
        enum class Reason { SUCCESS, UNKNOWN, TERMINATE_LOCAL_HOST, TERMINATE_PEER_USER, LINK_LOSS, NOT_SUPPORTED, CANCELLED, TIMEOUT }
    }

    val isConnected get() = this is Initializing || this is Ready
}
