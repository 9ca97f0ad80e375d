/*
 * Runs a single app-wide Bluetooth LE scan through the Nordic compat scanner, keeping only named
 * devices whose name contains a DeviceType constant name. Each accepted result goes through
 * handleScanResult, which updates the list kept in current and publishes it on scanResultsFlow and
 * scanResults, while the newest single model goes to scanResult. start begins a scan and arms a
 * 30-second timer through continued; when it fires, stop ends the scan and restarts it if onResume
 * set autoContinue. The scanning flag is published on a flow and a LiveData, and scan failures go
 * to scanFail.
 */
package com.brarovik.sgy.ble

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.exceptions.ScanException
import com.brarovik.sgy.extensions.toShow
import com.brarovik.sgy.model.ProductModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

@SuppressLint("MissingPermission")
@Suppress("MemberVisibilityCanBePrivate")
object Scanner {
    /**
     * Set by onResume and cleared by onPause; while true, each timed stop restarts the scan at
     * once, so scanning runs in back-to-back 30-second rounds.
     */
    private val autoContinue = AtomicBoolean(false)
    private val scope = CoroutineScope(SupervisorJob())

    /**
     * Read and changed under the object's lock in start and stop, and written only through
     * setScanning so both observers mirror it.
     */
    private var isScanning = false

    private var stopJob: Job? = null

    val isScanningLiveData = MutableLiveData(false)

    val isScanningFlow = MutableSharedFlow<Boolean>(1, onBufferOverflow = BufferOverflow.SUSPEND)

    /**
     * Called from scanner callbacks as well as from start and stop, so it uses tryEmit and
     * postValue, neither of which suspends.
     */
    private fun setScanning(value: Boolean) {
        isScanning = value
        isScanningFlow.tryEmit(isScanning)
        isScanningLiveData.postValue(isScanning)
    }

    private val scannerCompat: BluetoothLeScannerCompat by lazy {
        BluetoothLeScannerCompat.getScanner()
    }

    private val deviceTypeNameArray = DeviceType.values().map { it.name }.toTypedArray()
    /**
     * With no replay, a failure emitted while nothing collects is dropped rather than kept for a
     * later collector.
     */
    val scanFail = MutableSharedFlow<ScanException?>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onBatchScanResults(results: List<ScanResult>) {
            super.onBatchScanResults(results)
        }

        // Clears the flag before stopping so a later start() is not skipped, then passes the
        // Android error code to scanFail collectors.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Log.e("Scanner", "onScanFailed:${errorCode}")
            setScanning(false)
            scannerCompat.stopScan(this)
            scanFail.tryEmit(ScanException(errorCode, null))
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            // Devices that advertise no name are ignored, and the name must contain the name of
            // some DeviceType constant; a name containing JT_R passes, one matching no constant is
            // dropped.
            val name = result.device.name ?: return
            val prefix = deviceTypeNameArray.find {
                name.contains(it)
            } ?: return

            handleScanResult(result)
            // ProductModel.from runs again here so that only the newest single model is offered on
            // scanResult, apart from the list built above.
            val productModel = ProductModel.from(result) ?: return
            scanResult.tryEmit(productModel)
        }
    }

    val scanResultsFlow = MutableSharedFlow<MutableList<ProductModel>?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    val scanResult =
        MutableSharedFlow<ProductModel?>(replay = 1, onBufferOverflow = BufferOverflow.SUSPEND)

    val scanResults = MutableLiveData<MutableList<ProductModel>?>()

    // The list as last built: scanResults.value lags behind it until the main thread applies postValue.
    private var current = mutableListOf<ProductModel>()

    /**
     * The lock keeps callbacks and start() from interleaving their changes to current.
     */
    private fun handleScanResult(result: ScanResult) = synchronized(this) {
        val productModel = ProductModel.from(result) ?: return
        // Starts as the same object as current, so the add calls below change current in place
        // before it is reassigned.
        var model: MutableList<ProductModel> =
            current

        val noDuplication = mutableListOf<ProductModel>()
        // JT_R and DLS_R results skip address matching; every other type keeps one entry per
        // address.
        when (productModel.type) {
            DeviceType.JT_R, DeviceType.DLS_R -> {
                //R 系列不去重，直接追加
                model.add(productModel)
                model = model.toShow().toMutableList()
            }
            else -> {
                val index = model.indexOfFirst { it.address == productModel.address }

                // An unknown address is appended; a known one rebuilds the list with that entry
                // copied, so [A rssi -70, B] plus A at -60 gives a new list [A rssi -60, B] in the
                // same order.
                if (index == -1) {
                    model.add(productModel)
                } else {
                    //如果已经存在，更新名称RSSI属性
                    model.forEachIndexed { _, entry ->
                        val newDevice = if (entry.address == productModel.address) {
                            entry.copy(name = productModel.name, rssi = productModel.rssi)
                        } else {
                            entry
                        }
                        noDuplication.add(newDevice)
                    }
                    model = noDuplication.toMutableList()
                }
            }
        }

        // The list emitted here is the object kept as current, so a later append to current also
        // changes the list that collectors received.
        scanResultsFlow.tryEmit(model)
        current = model
        scanResults.postValue(model)
    }

    /**
     * Does nothing while a scan runs; otherwise it clears and posts an empty list, starts a new
     * scan and arms the 30-second stop timer.
     */
    fun start() = synchronized(this) {
        Log.e("Scanner", "start:$isScanning")
        if (isScanning) {
            return
        }

        current = mutableListOf()
        scanResults.postValue(current)

        setScanning(true)

        val settings: ScanSettings = ScanSettings.Builder()
            .setLegacy(true) //仅使用传统广播扫描
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY) //高功耗模式
            .setReportDelay(0L)
            .setUseHardwareBatchingIfSupported(false) //不使用硬件批量上报
            .build()

        // 过滤器
        val filters: MutableList<ScanFilter?> = mutableListOf()
        // A filter built with no criteria matches every device, so all name checks happen in
        // onScanResult.
        val filter: ScanFilter = ScanFilter.Builder()
            .build()
        filters.add(filter)

        try {
            scannerCompat.startScan(filters, settings, scanCallback)
        } catch (e: Exception) {
            e.printStackTrace()
            // No scan runs, so a later start() is not skipped.
            setScanning(false)
        }

        // The timer is armed even when startScan threw; its stop() then returns early because the
        // flag is false.
        continued()
    }

    /**
     * Cancels any pending timer and schedules stop() 30 000 ms from now, so each call gives the
     * running scan a fresh 30 seconds.
     */
    fun continued() {
        this.stopJob?.cancel()
        stopJob = scope.launch {
            delay(1000 * 30)
            stop()
        }
    }

    /**
     * Calling start() from inside is allowed because a synchronized lock can be re-entered by the
     * thread that holds it.
     */
    private fun stop() = synchronized(this) {
        if (!isScanning) {
            return
        }
        scannerCompat.stopScan(scanCallback)
        setScanning(false)

        if (autoContinue.get()) {
            start()
        }
    }

    fun onPause() {
        // The flag is cleared before stop() so that stop does not restart the scan.
        autoContinue.set(false)
        stop()
    }

    fun onResume() {
        autoContinue.set(true)
        start()
    }
}
