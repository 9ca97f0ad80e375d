/*
 * Drives the pedal screen's state for one pedal or a left/right pair, and exposes each side's
 * values as LiveData. init stores the product model, derives the IDs and picks Single or Double
 * mode. setupSlideMode saves that choice to the device table and launches a mode coroutine, which
 * is held in modeJob. In Double mode the right pedal is taken from the model, from earlier scan
 * results or from a new scan; it is then saved, and both pedal managers are connected before
 * listeners are attached. Ready callbacks and onResume refresh each side's data, while
 * disconnects, onPause and destroy cancel the per-side jobs, and destroy also stops the managers.
 */
package com.brarovik.sgy.viewModel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.Scanner
import com.brarovik.sgy.ble.data.PairState
import com.brarovik.sgy.ble.manager.DlsManager
import com.brarovik.sgy.ble.manager.PedalManager
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.ble.model.DLSUploadDataModel_1_0
import com.brarovik.sgy.constans.SlideMode
import com.brarovik.sgy.database.AppDatabase
import com.brarovik.sgy.database.DeviceEntity
import com.brarovik.sgy.model.DeviceInformation
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.base.BasePedalViewModel

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 踏板页面的 ViewModel（PedalViewModel）
 * - 管理左右踏板的连接状态 / 电量 / 固件信息 / 滑行模式等
 */
class PedalViewModel : BasePedalViewModel() {
    /**
     * Coroutine of the current slide mode; startSingleMode and startDoubleMode replace it, and
     * changeSlideMode cancels it before a new mode is applied.
     */
    private var modeJob: Job? = null
    /**
     * Per-side jobs that are cancelled on that side's disconnect, in onPause and in destroy.
     */
    var leftProductJob: Job? = null
    var rightProductJob: Job? = null

    /**
     * Set only through init; while it is null, reconnect, the mode starts and destroy skip their
     * model-dependent steps.
     */
    var productModel: ProductModel? = null
        private set

    val leftRssi = MutableLiveData<Int>()
    val leftBattery = MutableLiveData<Int>()
    val leftID = MutableLiveData<String>()
    val leftScaleFactor = MutableLiveData<Int>()
    val rightBattery = MutableLiveData<Int>()
    val rightRssi = MutableLiveData<Int>()
    val rightID = MutableLiveData<String>()
    val rightScaleFactor = MutableLiveData<Int>()
    val leftHardwareVersion = MutableLiveData<String>()
    val rightHardwareVersion = MutableLiveData<String>()
    val leftFirmwareVersion = MutableLiveData<String>()
    val rightFirmwareVersion = MutableLiveData<String>()
    val hasNewFirmwareVersion = MutableLiveData<Boolean>()
    val dlsUploadData = MutableLiveData<DLSUploadDataModel_1_0>()

    val slideMode = MutableLiveData<SlideMode>()

    /**
     * True while startDoubleMode is looking for the right pedal, and false once it is found.
     */
    val isFoundOtherDevice = MutableLiveData(false)

    val pairState = MutableLiveData<PairState>()

    fun init(productModel: ProductModel) {
        this.productModel = productModel
        leftID.postValue(productModel.deviceId)
        // The right ID is the left ID plus one, and a non-numeric ID counts as 0, e.g. "7" gives
        // "8" and "abc" gives "1".
        rightID.postValue(((productModel.deviceId.toIntOrNull() ?: 0) + 1).toString())
        // Double mode needs both the flag and an attached right model; otherwise Single is set up.
        if (productModel.isDoubleSlide && productModel.rightModel != null) {
            setupSlideMode(SlideMode.Double)
        } else {
            setupSlideMode(SlideMode.Single)
        }

    }

    /**
     * Re-runs init with the stored model, which posts the IDs again and restarts the chosen mode.
     */
    fun reconnect() {
        productModel?.let {
            init(it)
        }
    }

    fun changeSlideMode(mode: SlideMode) {
        // Changing is posted first, and the running mode job is cancelled before applySlideMode is
        // launched on the left manager.
        slideMode.postValue(SlideMode.Changing)
        modeJob?.cancel()
        safeScope {
            useLeftManager {
                applySlideMode(this, mode)
            }
        }
    }

    fun setupSlideMode(mode: SlideMode) {
        Log.e("setupSlideMode", mode.toString())
        slideMode.postValue(mode)
        // Only Single and Double save the flag and start a mode; any other value, such as
        // Changing, is just posted.
        when (mode) {
            SlideMode.Single -> {
                productModel?.run {
                    this.isDoubleSlide = false
                    // The database write runs on IO in its own coroutine and is not awaited, so
                    // the mode starts alongside it.
                    viewModelScope.launch(Dispatchers.IO) {
                        val device = DeviceEntity.from(this@run)
                        saveOrUpdate(device)
                    }
                }
                startSingleMode()
            }

            SlideMode.Double -> {
                productModel?.run {
                    isDoubleSlide = true
                    viewModelScope.launch(Dispatchers.IO) {
                        val device = DeviceEntity.from(this@run)
                        saveOrUpdate(device)
                    }
                }
                startDoubleMode()
            }

            else -> {}
        }
    }

    private suspend fun saveOrUpdate(deviceEntity: DeviceEntity) {
        val deviceDao = AppDatabase.shared.deviceDao()
        // The lookup is by address so each device keeps one row: an existing row's id is copied in
        // to turn the write into an update, otherwise a new row is inserted.
        val history = deviceDao.findByAddress(deviceEntity.address)
        if (history != null) {
            deviceEntity.id = history.id
            val newRow = deviceDao.updateDevices(deviceEntity)
            Log.e("ScanViewModel", "update:${deviceEntity}-${newRow}")
        } else {
            val newId = deviceDao.insertDevices(deviceEntity)
            Log.e("ScanViewModel", "insert:${deviceEntity}-${newId}")
        }
    }

    /**
     * 单个滑行模式
     */
    private fun startSingleMode() {
        productModel?.let { productModel ->
            modeJob = viewModelScope.launch {
                startSingleModeAction(productModel)
            }
        }
    }

    /**
     * 在遍历设备列表中找右设备，又没有的话去扫描搜索右设备
     *
     */
    private suspend fun ensureRightProduct(leftProductModel: ProductModel): ProductModel =
        suspendCoroutine<ProductModel> { continuation ->
            leftProductModel.rightModel?.let {
                // An attached right model is returned at once, without touching the scanner.
                continuation.resume(it)
                return@suspendCoroutine
            }

            // 先在已扫描结果中找到
            Log.e("DlsViewModel", "遍历扫描结果")
            val scanResults = Scanner.scanResults.value
            var isRightDeviceFound = false
            // isRightDevice comes first in the expression, so every scan result is checked even
            // after a match.
            scanResults?.forEach { productModel ->
                isRightDeviceFound = leftProductModel.isRightDevice(productModel) || isRightDeviceFound
            }
            if (isRightDeviceFound) {
                // On a match, the result is read back from leftProductModel.rightModel.
                leftProductModel.rightModel?.let { continuation.resume(it) }
                return@suspendCoroutine
            }

            // 找不到去扫描
            Log.e("DlsViewModel", "扫描右边设备")
            // Otherwise the continuation is handed to ensureRightProductAction with a fresh
            // reference holder, and only then is the scanner resumed and started, so the resume
            // comes from that action.
            viewModelScope.ensureRightProductAction(leftProductModel, Ref.ObjectRef(), continuation, this@PedalViewModel)
            Scanner.continued()
            Scanner.start()
        }

    /**
     * 双踏板模式
     */
    private fun startDoubleMode() {
        // Failures in the double-mode coroutine go to DoubleModeExceptionHandler, which receives
        // this view model.
        val exceptionHandler = DoubleModeExceptionHandler(CoroutineExceptionHandler.Key, this)
        productModel?.let { productModel ->
            modeJob = viewModelScope.launch(exceptionHandler) {
                isFoundOtherDevice.postValue(true)
                // Suspends until a right pedal is found, possibly through a new scan.
                val rightProduct = ensureRightProduct(productModel)
                isFoundOtherDevice.postValue(false)

                // The right pedal is attached to the left model and saved by address, the same way
                // saveOrUpdate does it.
                productModel.rightModel = rightProduct
                AppDatabase.shared.deviceDao().let { dao ->
                    val entity = dao.findByAddress(rightProduct.address)
                    if (entity == null) {
                        dao.insertDevices(DeviceEntity.from(rightProduct))
                    } else {
                        dao.updateDevices(DeviceEntity.from(rightProduct).also { it.id = entity.id })
                    }
                }
                // Managers are looked up per address in BleHolder, and both connect calls are made
                // before listeners are attached to either side.
                val leftPedalManager =
                    BleHolder.get(productModel.address, PedalManager::class.java)
                val rightPedalManager =
                    BleHolder.get(rightProduct.address, PedalManager::class.java)
                leftPedalManager.connect(1)
                rightPedalManager.connect(1)

                listenLeftDevice(productModel)
                listenRightDevice(rightProduct)
                Log.e("DlsViewModel", "connect")
            }
        }
    }

    suspend fun checkFirmwareVersion(deviceInformation: DeviceInformation) {
        // verifyFirmwareVersion runs on the IO dispatcher, and the caller suspends until it
        // finishes.
        withContext(Dispatchers.IO) {
            verifyFirmwareVersion(deviceInformation)
        }
    }

    override fun onLeftProductReady(manager: BasicManager) {
        updateLeftData()
    }

    /**
     * The base handling runs before the right data refresh.
     */
    override fun onRightProductReady(manager: BasicManager) {
        super.onRightProductReady(manager)
        updateRightData()
    }

    /**
     * A disconnect cancels only that side's job.
     */
    override fun onLeftProductDisconnected(manager: BasicManager) {
        leftProductJob?.cancel()
    }

    override fun onRightProductDisconnected(manager: BasicManager) {
        rightProductJob?.cancel()
    }

    /**
     * Pairing runs on the left manager inside safeScope and is given both this view model and the
     * scope.
     */
    fun pair() {
        safeScope {
            useLeftManager {
                pairDoubleSlide(this@PedalViewModel, this@safeScope)
            }
        }
    }

    private fun updateLeftData() {
        // The handler passed to the setup only prints the stack trace.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }
        safeScope {
            useLeftPedalManager {
                LeftPedalSetup(this@safeScope, exceptionHandler, this@PedalViewModel).run(this)
            }
        }
    }

    private fun updateRightData() {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }
        // Returns when isDoubleSlide is false, so in single mode the right pedal is never queried.
        if (!isDoubleSlide) return

        safeScope {
            useRightPedalManager {
                onRightPedalManagerReady(this, exceptionHandler, this@PedalViewModel)
            }
        }
    }

    /**
     * Refreshes both sides on resume; the right side is skipped unless double mode is on.
     */
    fun onResume() {
        updateLeftData()
        updateRightData()
    }

    /**
     * Cancels the per-side jobs while paused, and onResume starts the refresh again.
     */
    fun onPause() {
        leftProductJob?.cancel()
        rightProductJob?.cancel()
    }

    fun destroy() {
        Log.e("DlsViewModel", "destroy")
        // The jobs are cancelled before the managers are stopped.
        leftProductJob?.cancel()
        rightProductJob?.cancel()
        // Stops the left pedal manager, and the right one too when a right model is attached.
        productModel?.let { productModel ->
            val leftDlsManager = BleHolder.get(productModel.address, PedalManager::class.java)
            leftDlsManager.stop()
            productModel.rightModel?.let { rightProduct ->
                val rightDlsManager = BleHolder.get(rightProduct.address, PedalManager::class.java)
                rightDlsManager.stop()
            }
        }
    }
}
