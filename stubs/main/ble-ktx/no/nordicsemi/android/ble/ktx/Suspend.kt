// Stand-in for Nordic's ble-ktx (no.nordicsemi.android.ble.ktx), not served by any registry: only the members this app calls, written from its callers.
package no.nordicsemi.android.ble.ktx

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import no.nordicsemi.android.ble.ConnectRequest
import no.nordicsemi.android.ble.DisconnectRequest
import no.nordicsemi.android.ble.ReadRequest
import no.nordicsemi.android.ble.ReadRssiRequest
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.WriteRequest
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.exception.BluetoothDisabledException
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException

// Enqueues the request and suspends until done (then returns result()) or fail / invalid (then throws).
// The value callbacks set by the callers below run before done.
private suspend fun <T> Request.awaitDone(cancel: () -> Unit = {}, result: () -> T): T =
    suspendCancellableCoroutine { c ->
        c.invokeOnCancellation { cancel() }
        done { c.resume(result()) }
            .fail { _, status ->
                c.resumeWithException(
                    when (status) {
                        FailCallback.REASON_DEVICE_DISCONNECTED -> DeviceDisconnectedException()
                        FailCallback.REASON_BLUETOOTH_DISABLED -> BluetoothDisabledException()
                        else -> RequestFailedException(this, status)
                    }
                )
            }
            .invalid { c.resumeWithException(InvalidRequestException(this)) }
            .enqueue()
    }

// Cancelling the caller cancels a pending connection; Nordic 2.5.1 offers no cancel for the other requests.
suspend fun ConnectRequest.suspend() = awaitDone({ cancelPendingConnection() }) {}

suspend fun DisconnectRequest.suspend() = awaitDone {}

suspend fun WriteRequest.suspend(): Data {
    var sent: Data? = null
    return with { _, data -> sent = data }.awaitDone { sent!! }
}

suspend fun ReadRequest.suspend(): Data {
    var received: Data? = null
    return with { _, data -> received = data }.awaitDone { received!! }
}

suspend fun ReadRssiRequest.suspend(): Int {
    var rssi = 0
    return with { _, value -> rssi = value }.awaitDone { rssi }
}
