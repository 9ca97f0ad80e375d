/*
 * Bounds BLE requests in time. A callback-style request runs in a child coroutine that must resume
 * a continuation, any timeout surfaces as BleRequestTimeoutException, and retry repeats calls that
 * end in either timeout type.
 */
package com.brarovik.sgy.extensions

import com.brarovik.sgy.ble.BleConfig
import com.brarovik.sgy.exceptions.BleRequestTimeoutException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

// Timeouts and retries of BLE requests.

/** Runs action again (up to times runs) while it ends by a timeout; the last failure is thrown. */
suspend fun <T> retry(times: Int = 3, action: suspend () -> T): T {
    // With the default 3, two attempts swallow timeouts and a third runs unguarded below; times of
    // 1 or less gives one call. Any other exception leaves at once.
    repeat(times - 1) {
        try {
            return action()
        } catch (e: TimeoutCancellationException) {
        } catch (e: BleRequestTimeoutException) {
        }
    }
    return action()
}

/** withTimeout whose timeout is thrown as a BleRequestTimeoutException (a failure, not a cancel). */
suspend fun <T> withTimeoutThrow(timeout: Long, tag: String = "", block: suspend CoroutineScope.() -> T): T =
    try {
        withTimeout(timeout, block)
    } catch (e: TimeoutCancellationException) {
        // For example, tag "read" with 5000 gives "read: no reply in 5000 ms", with the timeout
        // exception kept as the cause.
        throw BleRequestTimeoutException("$tag: no reply in $timeout ms", e)
    }

/** Runs block in a child coroutine until it resumes the continuation, within timeout. */
suspend fun <T> withBleRequestTimeout(
    timeout: Long = BleConfig.TIME_OUT,
    tag: String = "",
    block: suspend CoroutineScope.(CancellableContinuation<T>) -> Unit
): T = withTimeoutThrow(timeout, tag) {
    // withTimeout also waits for the launched child, so the result returns only once block
    // finishes, not merely when it resumes cont. A cont never resumed times out and cancels both.
    suspendCancellableCoroutine { cont -> launch { block(cont) } }
}
