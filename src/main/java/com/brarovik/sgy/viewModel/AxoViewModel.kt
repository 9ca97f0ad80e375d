/*
 * A view model for an Axo BLE device that connects through the manager from BleHolder and fills
 * LiveData with device info, firmware-update status, signal strength, battery, scale factor and
 * live cycling-power readings. The call order is init first, then onResume. Data loading starts
 * only when the device is ready while the screen is resumed, through onLeftProductReady, which
 * builds a single job. That job is cancelled on pause, on disconnect or when it is rebuilt, so the
 * streams never run unobserved.
 */
package com.brarovik.sgy.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.AxoManager
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.ble.response.CyclingPowerMeasurementResponse
import com.brarovik.sgy.model.BasicInfoModel
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.base.BleStateViewModel
import com.brarovik.sgy.utils.FirmwareChecker
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AxoViewModel : BleStateViewModel() {

    var productModel: ProductModel? = null
        private set

    val basicInfoModel = MutableLiveData<BasicInfoModel>()

    //是否有可用固件升级
    val hasNewFirmwareVersion = MutableLiveData<Boolean>()

    val cyclingPowerMeasurementResponse = MutableLiveData<CyclingPowerMeasurementResponse>()

    private var job: Job? = null

    /**
     * Connects only when the manager is not already connected, so calling this again through
     * reconnect does not start a second connection.
     */
    fun init(productModel: ProductModel) {
        this.productModel = productModel
        val manager = BleHolder.get(productModel.address, AxoManager::class.java)
        viewModelScope.launch {
            if (!manager.isConnected()) manager.connect(5, 10000L)
        }
        listenLeftDevice(productModel)
    }

    /**
     * Does nothing if init was never called, because productModel is still null.
     */
    fun reconnect() {
        productModel?.let { init(it) }
    }

    override fun onLeftProductDisconnected(manager: BasicManager) {
        super.onLeftProductDisconnected(manager)
        // Cancelling the job stops the RSSI and power collectors, which would otherwise keep
        // running after the link drops.
        job?.cancel()
    }

    private var isOnResume = false
    override fun onLeftProductReady(manager: BasicManager) {
        super.onLeftProductReady(manager)
        Log.e(this.javaClass.simpleName, "Resume:$isOnResume,isReady:${manager.isReady()}")
        // Both conditions are needed: a ready device on a paused screen, or a resumed screen with
        // a device not yet ready, builds nothing.
        if (isOnResume && manager.isReady()) {
            safeScope {
                productModel?.let {
                    buildJob(it)
                }
            }
        }
    }

    private suspend fun buildJob(productModel: ProductModel) {
        // withContext waits for its launched child, so buildJob suspends until the job completes
        // or is cancelled.
        withContext(Dispatchers.IO.limitedParallelism(1)) {
            // Cancelling first keeps a single set of collectors alive even when readiness fires
            // again.
            job?.cancel()
            job = launch(CoroutineExceptionHandler { _, throwable ->
                throwable.printStackTrace()
            }) {
                // 基本信息
                var basicInfo = basicInfoModel.value ?: BasicInfoModel()

                val manager = BleHolder.get(productModel.address, AxoManager::class.java)
                // --------获取设备信息--------
                // 硬件版本号（硬件）
                val deviceInformationService = manager.deviceInformationService
                val deviceInfo = deviceInformationService.getDeviceInfo()
                // Missing revisions become empty strings, so the posted model never holds null
                // versions.
                basicInfo = basicInfo.copy(
                    hardwareVersion = deviceInfo.hardwareRevision ?: "",
                    firmwareVersion = deviceInfo.firmwareRevision ?: ""
                )
                basicInfoModel.postValue(basicInfo)

                // 是否需要升级
                val updateInfo = FirmwareChecker.fetchUpdateInfo(deviceInfo)
                hasNewFirmwareVersion.postValue(updateInfo.hasNewVersion)

                // --------读取信息并接收实时数据，结束连接后需要停止接收！--------
                // 获取信号强度
                async {
                    manager.readRssiFlow().collect {
                        // basicInfo is shared with the sequential steps, and every update posts
                        // the whole merged snapshot.
                        basicInfo = basicInfo.copy(
                            rssi = it
                        )
                        basicInfoModel.postValue(basicInfo)
                    }
                }

                // 获取功率相关信息
                async {
                    manager.cyclingPowerService.flow.collect {
                        cyclingPowerMeasurementResponse.postValue(it)
                    }
                }

                // 获取电量
                val batteryService = manager.batteryService
                val battery = batteryService.readBattery()
                basicInfo = basicInfo.copy(
                    battery = battery
                )
                basicInfoModel.postValue(basicInfo)

                val dls = manager.dlsServiceV10

                // 获取比例系数
                dls.getScaleFactor("Axo").value?.let {
                    basicInfo = basicInfo.copy(
                        powerOffset = it
                    )
                    basicInfoModel.postValue(basicInfo)
                }
            }
        }
    }

    fun onResume() {
        isOnResume = true
        // Reuses the readiness path, so a device that became ready while paused starts loading on
        // resume.
        productModel?.let { onLeftProductReady(BleHolder.get(it.address, AxoManager::class.java)) }
    }

    fun onPause(){
        isOnResume = false
        // Pausing also clears the flag, so later ready callbacks do not restart loading.
        job?.cancel()
    }
}
