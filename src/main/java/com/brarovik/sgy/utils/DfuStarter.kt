/*
 * Runs a Nordic DFU firmware update on one Bluetooth device and reports its progress as a Flow.
 * Each collection of the flow from start registers a fresh listener wrapper, gives the zip file to
 * the shared initiator, launches DfuService and keeps the returned controller. Library callbacks
 * become Process values in the wrapper's StateFlow, and a coroutine forwards them until a terminal
 * state closes the flow and the listener is unregistered. pause, resume and abort act on the
 * controller from the latest start and do nothing before one.
 */
package com.brarovik.sgy.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import com.brarovik.sgy.service.DfuService
import java.io.File
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class DfuStarter(private val context: Context,
                  private val address: String,
                  private val name: String
) {
    /**
     * Each callback maps to one value, except IDLE. No callback emits IDLE, so collectors first
     * see it only as the StateFlow's initial value.
     */
    sealed class Process {
        object IDLE: Process()

        object DeviceConnecting: Process()

        object DeviceConnected: Process()

        object DfuProcessStarting: Process()

        object DfuProcessStarted: Process()

        object EnablingDfuMode: Process()

        data class ProgressChanged(val percent: Int, val speed: Float, val avgSpeed: Float, val currentPart: Int, val partsTotal: Int): Process()

        object FirmwareValidating: Process()

        object DeviceDisconnecting: Process()

        object DeviceDisconnected: Process()

        object DfuAborted: Process()

        object DfuCompleted: Process()

        data class Error(val error: Int, val errorType: Int, val message: String?): Process()
    }

    class DfuProgressListenerWrapper: DfuProgressListener {
        /**
         * A StateFlow keeps only the latest value and skips a value equal to the current one. Two
         * identical ProgressChanged updates in a row reach collectors once, and fast callbacks may
         * be conflated. tryEmit on a MutableStateFlow always succeeds, so callbacks never block.
         */
        val state: MutableStateFlow<Process> = MutableStateFlow(Process.IDLE)

        override fun onDeviceConnecting(deviceAddress: String) {
            state.tryEmit(Process.DeviceConnecting)
        }

        override fun onDeviceConnected(deviceAddress: String) {
            state.tryEmit(Process.DeviceConnected)
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            state.tryEmit(Process.DfuProcessStarting)
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
            state.tryEmit(Process.DfuProcessStarted)
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            state.tryEmit(Process.EnablingDfuMode)
        }

        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            state.tryEmit(Process.ProgressChanged(percent, speed, avgSpeed, currentPart, partsTotal))
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            state.tryEmit(Process.FirmwareValidating)
        }

        override fun onDeviceDisconnecting(deviceAddress: String?) {
            state.tryEmit(Process.DeviceDisconnecting)
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
            state.tryEmit(Process.DeviceDisconnected)
        }

        override fun onDfuCompleted(deviceAddress: String) {
            state.tryEmit(Process.DfuCompleted)
        }

        override fun onDfuAborted(deviceAddress: String) {
            state.tryEmit(Process.DfuAborted)
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
            state.tryEmit(Process.Error(error, errorType, message))
        }
    }

    private var dfuServiceController: DfuServiceController? = null

    /**
     * Built on first use and then reused, so each later start changes the file on this same
     * initiator. Packet receipt notifications are on only below Android 6.0 (API 23), with one
     * receipt every 12 packets.
     */
    private val starter by lazy {
        DfuServiceInitiator(address)
            .setDeviceName(name)
            .setKeepBond(false)
            .setForceDfu(false)
            .setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            .setPacketsReceiptNotificationsValue(12)
            .setPrepareDataObjectDelay(400L)
            .setDisableNotification(true)
            .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun start(file: File): Flow<Process> {

        return callbackFlow {

            // Registered before the service starts so the earliest callbacks are not lost.
            val wrapper = DfuProgressListenerWrapper()

            wrapper.let {
                DfuServiceListenerHelper.registerProgressListener(context, it)
            }

            Uri.fromFile(file)?.let { fileUri ->
                if (fileUri.scheme.equals("file")) {
                    fileUri.path?.let { Log.e("path", it); }
                    starter.setZip(null, fileUri.path)
                }
                else if (fileUri.scheme.equals("content")) {
                    starter.setZip(fileUri, null)
                }

                // Stored so pause, resume and abort can reach this update; a later start
                // overwrites it.
                dfuServiceController = starter.start(context, DfuService::class.java)
            }

            // Forward every state change; finish the flow once the process ends
            async {
                wrapper.state.collect {
                    trySend(it)
                    // Error, DfuCompleted and DfuAborted end the flow. DeviceDisconnected does
                    // not, so collection continues after a plain disconnect.
                    if (it is Process.Error || it is Process.DfuCompleted || it is Process.DfuAborted) {
                        close()
                    }
                }
            }


            // Runs when the flow closes or the collector is cancelled, so the listener stops
            // receiving updates.
            awaitClose {
                wrapper.let {
                    DfuServiceListenerHelper.unregisterProgressListener(context, it)
                }
            }
        }
    }

    /**
     * Does nothing until start has launched the service.
     */
    fun pause() {
        dfuServiceController?.pause()
    }

    fun resume() {
        dfuServiceController?.resume()
    }

    fun abort() {
        dfuServiceController?.abort()
    }
}
