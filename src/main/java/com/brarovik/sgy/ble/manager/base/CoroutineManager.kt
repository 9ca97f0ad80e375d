/*
 * Gives BLE manager subclasses a scope on the IO dispatcher that logs uncaught failures, and a
 * helper that runs a block only while the connection is in a given state. repeatOnState collects
 * stateAsFlow, launches the block when the wanted state arrives and cancels it on any other state,
 * suspending until its caller is cancelled. destroy tears down the base manager, then cancels
 * managerScope.
 */
package com.brarovik.sgy.ble.manager.base

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import no.nordicsemi.android.ble.ktx.state.ConnectionState
import no.nordicsemi.android.ble.ktx.stateAsFlow

abstract class CoroutineManager(
    context: Context, device: BluetoothDevice
) : IOManager(context, device) {

    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Log.e(CoroutineManager::class.java.simpleName, "CoroutineExceptionHandler", throwable)
        }


    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, and those failures reach
     * the logging handler instead.
     */
    protected val managerScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob() + coroutineExceptionHandler)

    suspend fun repeatOnState(
        state: ConnectionState, block: suspend CoroutineScope.() -> Unit
    ): Unit = coroutineScope {
        // Repeat the block on the main thread
        withContext(Dispatchers.Main.immediate) {
            var job: Job? = null
            var asyncJob: Job? = null
            try {
                // Serialises runs, so a newly launched block waits for the lock until the previous
                // block has finished or been cancelled.
                val mutex = Mutex()
                // Suspends until cancelled while the connection state is collected
                suspendCancellableCoroutine<Unit> {
                    asyncJob = async {
                        stateAsFlow().collect {
                            if (it == state) {
                                job = this@coroutineScope.launch { mutex.withLock { coroutineScope { block() } } }
                            } else {
                                job?.cancel()
                                job = null
                            }
                        }
                    }
                }
            } finally {
                // Cancels both jobs on every exit, including when the caller cancels the suspended
                // wait above.
                job?.cancel()
                asyncJob?.cancel()
            }

        }
    }

    override fun destroy() {
        super.destroy()
        managerScope.cancel()
    }
}
