// Stand-in for Nordic's ble-ktx (no.nordicsemi.android.ble.ktx), not served by any registry: only the members this app calls, written from its callers.
package no.nordicsemi.android.ble.ktx

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import java.util.WeakHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.ktx.state.ConnectionState
import no.nordicsemi.android.ble.ktx.state.ConnectionState.Disconnected.Reason
import no.nordicsemi.android.ble.observer.ConnectionObserver

private val stateFlows = WeakHashMap<BleManager, MutableStateFlow<ConnectionState>>()

private fun reasonOf(code: Int) = when (code) {
    ConnectionObserver.REASON_SUCCESS -> Reason.SUCCESS
    ConnectionObserver.REASON_TERMINATE_LOCAL_HOST -> Reason.TERMINATE_LOCAL_HOST
    ConnectionObserver.REASON_TERMINATE_PEER_USER -> Reason.TERMINATE_PEER_USER
    ConnectionObserver.REASON_LINK_LOSS -> Reason.LINK_LOSS
    ConnectionObserver.REASON_NOT_SUPPORTED -> Reason.NOT_SUPPORTED
    ConnectionObserver.REASON_CANCELLED -> Reason.CANCELLED
    ConnectionObserver.REASON_TIMEOUT -> Reason.TIMEOUT
    else -> Reason.UNKNOWN
}

/**
 * One state flow per manager, fed by the manager's connection observer (set on the first call, so
 * nothing else may set one). It starts from the manager's current state.
 */
fun BleManager.stateAsFlow(): StateFlow<ConnectionState> = synchronized(stateFlows) {
    stateFlows.getOrPut(this) {
        val flow = MutableStateFlow(
            when {
                isReady -> ConnectionState.Ready
                isConnected -> ConnectionState.Initializing
                connectionState == BluetoothProfile.STATE_CONNECTING -> ConnectionState.Connecting
                connectionState == BluetoothProfile.STATE_DISCONNECTING -> ConnectionState.Disconnecting
                else -> ConnectionState.Disconnected(Reason.SUCCESS)
            }
        )
        setConnectionObserver(object : ConnectionObserver {
            override fun onDeviceConnecting(device: BluetoothDevice) { flow.value = ConnectionState.Connecting }
            override fun onDeviceConnected(device: BluetoothDevice) { flow.value = ConnectionState.Initializing }
            override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
                flow.value = ConnectionState.Disconnected(reasonOf(reason))
            }
            override fun onDeviceReady(device: BluetoothDevice) { flow.value = ConnectionState.Ready }
            override fun onDeviceDisconnecting(device: BluetoothDevice) { flow.value = ConnectionState.Disconnecting }
            override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
                flow.value = ConnectionState.Disconnected(reasonOf(reason))
            }
        })
        flow
    }
}
