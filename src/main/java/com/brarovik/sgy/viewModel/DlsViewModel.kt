/*
 * Holds the live state for a left/right pair of BLE devices built from one stored product, and
 * starts their connections in single or double mode. init sets the product and chooses the mode.
 * setupSlideMode saves that choice to the database and connects the left side, or both sides.
 * Finding the right side has a 15-second limit. Readiness callbacks refresh each side's data and
 * check the pair state. Disconnect, pause and destroy cancel the per-side jobs; destroy also stops
 * the BLE managers found by address.
 */
package com.brarovik.sgy.viewModel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.data.PairState
import com.brarovik.sgy.ble.manager.DlsManager
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.ble.model.DLSUploadDataModel_1_0
import com.brarovik.sgy.constans.SlideMode
import com.brarovik.sgy.database.AppDatabase
import com.brarovik.sgy.database.DeviceEntity
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.base.BaseDlsViewModel

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class DlsViewModel : BaseDlsViewModel() {
    var productModel: ProductModel? = null
        private set

    private var hasPaired = false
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

    val slideMode = MutableLiveData<SlideMode>(SlideMode.Single)

    val isFoundOtherDevice = MutableLiveData<Boolean>(false)

    val pairState = MutableLiveData<PairState>()


    fun init(productModel: ProductModel) {
        this.productModel = productModel
        leftID.postValue(productModel.deviceId)
        // The right ID is the left ID plus one when the left ID parses as an integer, so "1000"
        // gives "1001". A non-numeric ID falls back to 0 and gives "1".
        rightID.postValue(((productModel.deviceId.toIntOrNull() ?: 0) + 1).toString())
        // 按产品记录的模式启动
        if (productModel.isDoubleSlide) {
            setupSlideMode(SlideMode.Double)
        } else {
            setupSlideMode(SlideMode.Single)
        }
    }

    /**
     * 配对
     */
    fun pair() {
        // If no right product is recorded yet, pairing means starting double mode, which connects
        // both sides. Otherwise the pair block runs with the left manager.
        if (productModel?.rightModel == null) {
            startDoubleMode()
        } else {
            safeScope {
                useLeftManager {
                    PairLaunchBlock(this@safeScope, this@DlsViewModel).invoke(this)
                }
            }
        }
    }

    /**
     * 重新连接
     */
    fun reconnect() {
        safeScope {
            useLeftManager {
                ReconnectLeftBlock(this@DlsViewModel).invoke(this)
            }
            useRightManager {
                ReconnectRightBlock(this@DlsViewModel).invoke(this)
            }
        }
    }

    /**
     * 设置模式
     */
    fun changeSlideMode(mode: SlideMode) {
        // Changing is posted before the running left connection is cancelled, so observers see the
        // switch right away.
        slideMode.postValue(SlideMode.Changing)
        leftConnectJob?.cancel()
        safeScope {
            useLeftManager {
                changeSlideModeScope(this, mode)
            }
        }
    }

    /**
     * Only one left connection runs at a time; connectLeft cancels the earlier job before starting
     * a new one.
     */
    private var leftConnectJob: Job? = null

    /**
     * 根据模式启动连接
     */
    internal fun setupSlideMode(mode: SlideMode) {
        Log.e("setupSlideMode", mode.toString())
        slideMode.postValue(mode)
        // Only Single and Double save the flag and start connecting. Changing, or any other mode,
        // only updates slideMode.
        when (mode) {
            SlideMode.Single -> {
                // With no product set, nothing is saved and the connect call that follows does
                // nothing either.
                productModel?.let {
                    it.isDoubleSlide = false
                    viewModelScope.launch(Dispatchers.IO) {
                        saveOrUpdate(DeviceEntity.from(it))
                    }
                }
                startSingleMode()
            }
            SlideMode.Double -> {
                productModel?.let {
                    it.isDoubleSlide = true
                    viewModelScope.launch(Dispatchers.IO) {
                        saveOrUpdate(DeviceEntity.from(it))
                    }
                }
                startDoubleMode()
            }
            else -> {}
        }
    }

    /**
     * 入库
     */
    private suspend fun saveOrUpdate(deviceEntity: DeviceEntity) {
        val dao = AppDatabase.shared.deviceDao()
        // The match is by address. Copying the stored id makes the update replace that row instead
        // of adding a second one for the same device.
        val findOne = dao.findByAddress(deviceEntity.address)
        if (findOne != null) {
            deviceEntity.id = findOne.id
            val count = dao.updateDevices(deviceEntity)
            Log.e("ScanViewModel", "update:$deviceEntity-$count")
        } else {
            val newId = dao.insertDevices(deviceEntity)
            Log.e("ScanViewModel", "insert:$deviceEntity-$newId")
        }
    }

    /**
     * 单模
     */
    private fun startSingleMode() {
        connectLeft()
    }

    /**
     * 连接左
     */
    internal fun connectLeft() {
        productModel?.also {
            leftConnectJob?.cancel()
            leftConnectJob = viewModelScope.launch {
                connectLeftDevice(it, this@DlsViewModel)
            }
        }
    }

    internal fun connectRight() {
        // Like the left side, this cancels any earlier right connection job so only the latest
        // search and connect keeps running.
        productModel?.also { leftProductModel ->
            rightConnectJob?.cancel()
            rightConnectJob = viewModelScope.launch {
                // If the 15-second search times out, Disconnected is posted and no right manager
                // is touched. Exceptions other than a timeout are not caught here.
                val rightProductModel = try {
                    ensureRightProduct(leftProductModel)
                } catch (e: TimeoutCancellationException) {
                    pairState.postValue(PairState.Disconnected)
                    return@launch
                } finally {
                    // Runs on both success and timeout, so the searching flag set in
                    // ensureRightProduct is always cleared.
                    isFoundOtherDevice.postValue(false)
                }

                // The right manager is looked up by the right product's own address, separately
                // from the left one.
                val rightManager =
                    BleHolder.get(rightProductModel.address, DlsManager::class.java)
                rightManager.connect(1)
                listenRightDevice(rightProductModel)
            }
        }
    }

    private var rightConnectJob: Job? = null

    internal var leftProductJob: Job? = null

    internal var rightProductJob: Job? = null

        // 记录右侧设备并写入数据库
    internal fun ensureRightProductUpdate(leftProductModel: ProductModel, rightProductModel: ProductModel) {
            // The right model is attached to the left product only once this coroutine runs. After
            // that, the right device is inserted, or updated under its existing id, matched by
            // address.
            viewModelScope.launch {
                leftProductModel.rightModel = rightProductModel
                val dao = AppDatabase.shared.deviceDao()
                val findOne = dao.findByAddress(rightProductModel.address)
                if (findOne == null) {
                    dao.insertDevices(DeviceEntity.from(rightProductModel))
                } else {
                    dao.updateDevices(DeviceEntity.from(rightProductModel).also { it.id = findOne.id })
                }
            }
        }

    /**
     * 查找右侧设备，15s超时
     */
    private suspend fun ensureRightProduct(leftProductModel: ProductModel): ProductModel {
        isFoundOtherDevice.postValue(true)

        // withTimeout throws TimeoutCancellationException after 15000 ms; connectRight catches it.
        return withTimeout(15 * 1000L) {
            ensureRightProductWait(leftProductModel, this@DlsViewModel)
        }
    }

    /**
     * 双模
     */
    private fun startDoubleMode() {
        connectLeft()
        connectRight()
    }

    override fun onLeftProductReady(manager: BasicManager) {
        // A ready left side refreshes its data and then checks the pair state through the right
        // manager.
        updateLeftData()
        checkPairState()
    }

    override fun onRightProductReady(manager: BasicManager) {
        super.onRightProductReady(manager)
        updateRightData()
        checkPairState()
    }

    override fun onLeftProductDisconnected(manager: BasicManager) {
        // Cancelling the pair check as well stops it from running while one side is gone.
        leftProductJob?.cancel()
        checkPairStateJob?.cancel()
    }

    override fun onRightProductDisconnected(manager: BasicManager) {
        rightProductJob?.cancel()
        checkPairStateJob?.cancel()
    }

    internal var checkPairStateJob: Job? = null

    private fun checkPairState() {
        safeScope {
            useRightManager {
                checkPairStateIfConnected(this@DlsViewModel, this)
            }
        }
    }

    private fun updateLeftData() {
        val handler = CoroutineExceptionHandler.Key.let { key ->
            UpdateLeftDataExceptionHandler(key)
        }
        safeScope {
            useLeftManager {
                updateLeftDataOnResume(this, this@safeScope, handler)
            }
        }
    }

    private fun updateRightData() {
        val handler = CoroutineExceptionHandler.Key.let { key ->
            RightDataExceptionHandler(key)
        }
        // Right data is refreshed only when the base class's isDoubleSlide is true; in single mode
        // the right side is skipped.
        if (isDoubleSlide) {
            safeScope {
                useRightManager {
                    updateRightData(this, this@safeScope, handler)
                }
            }
        }
    }

    fun onResume() {
        // The new-firmware flag is cleared before both sides are read again.
        hasNewFirmwareVersion.postValue(false)
        updateLeftData()
        updateRightData()
    }

    fun destroy() {
        Log.e("DlsViewModel", "destroy")
        leftProductJob?.cancel()
        rightProductJob?.cancel()
        // Each manager is found by address and stopped: the left always when a product is set, the
        // right only if a right model was recorded.
        productModel?.also { product ->
            BleHolder.get(product.address, DlsManager::class.java).stop()
            product.rightModel?.also { right ->
                BleHolder.get(right.address, DlsManager::class.java).stop()
            }
        }
    }

    fun onPause() {
        // Unlike destroy, this stops only the per-side jobs and does not stop the BLE managers.
        leftProductJob?.cancel()
        rightProductJob?.cancel()
    }

}
