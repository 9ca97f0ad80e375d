package com.brarovik.sgy.viewModel

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.brarovik.sgy.ble.manager.BleLibManager
import com.brarovik.sgy.ble.manager.HiFlowZManager
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.model.UpdateInfoModel
import com.brarovik.sgy.utils.DfuStarter
import com.brarovik.sgy.utils.FirmwareChecker
import com.brarovik.sgy.viewModel.base.BaseDlsViewModel
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zlc.season.downloadx.State

class DfuViewModel : BaseDlsViewModel() {

    sealed class UIState {
        object Loading : UIState()
        object FetchUpdateInfoSuccess : UIState()
        data class FetchUpdateInfoFail(val throwable: Throwable) : UIState()
        data class ToastFail(@StringRes val msgRes: Int) : UIState()
    }

    sealed class Page {
        object Info : Page()
        object Update : Page()
        object Success : Page()
    }

    sealed class DfuProcessState {
        data class Download(val state: State) : DfuProcessState()
        data class LeftDeviceState(val state: DfuStarter.Process) : DfuProcessState()
        data class RightDeviceState(val state: DfuStarter.Process) : DfuProcessState()
        data class Done(val isSuccess: Boolean) : DfuProcessState()
    }

    private var dfuProcessJob: Job? = null

    val leftFirmware = MutableLiveData<String?>()
    val rightFirmware = MutableLiveData<String?>()

    val leftUpdateInfoModel = MutableLiveData<UpdateInfoModel?>()
    val rightUpdateInfoModel = MutableLiveData<UpdateInfoModel?>()

    val dfuUiState: MutableLiveData<UIState> = MutableLiveData(UIState.Loading)

    val pageState = MutableLiveData<Page>(Page.Info)

    val dfuProcessState = MutableLiveData<DfuProcessState>()

    val dfuDeviceName = MutableLiveData<String>()

    val waitLeftDeviceConnected = MutableLiveData<Boolean>()
    val waitRightDeviceConnected = MutableLiveData<Boolean>()

    private var deviceType = DeviceType.HIFLOW

    private var onlyLoadOnce = true

    fun init(productModel: ProductModel) {
        Log.e("DfuViewModel", productModel.isDoubleSlide.toString())
        deviceType = productModel.type
        listenLeftDevice(productModel)
        productModel.rightModel?.let { listenRightDevice(it) }
    }

    override fun onLeftProductReady(manager: BasicManager) {
        super.onLeftProductReady(manager)
        if (onlyLoadOnce) {
            onlyLoadOnce = false
            fetchServiceFirmwareVersion()
        }
    }

    fun fetchServiceFirmwareVersion() {

        dfuUiState.postValue(UIState.Loading)

        safeScope {
            useLeftManager {
                val leftManager = manager
                dfuDeviceName.postValue(leftManager.deviceName)

                var left: UpdateInfoModel? = null
                try {
                    left = FirmwareChecker.fetchUpdateInfo(leftManager)
                } catch (e: Exception) {
                    dfuUiState.postValue(UIState.FetchUpdateInfoFail(e))
                    return@useLeftManager
                }

                leftUpdateInfoModel.postValue(left)

                leftFirmware.postValue(leftManager.firmwareVer)
                leftHardware = leftManager.hardwareVer

                if (!isDoubleSlide()) {
                    dfuUiState.postValue(UIState.FetchUpdateInfoSuccess)
                } else {
                    useRightManager {
                        val rightManager = manager
                        var right: UpdateInfoModel? = null
                        try {
                            right = FirmwareChecker.fetchUpdateInfo(rightManager)
                        } catch (e: Exception) {
                            dfuUiState.postValue(UIState.FetchUpdateInfoFail(e))
                            return@useRightManager
                        }

                        rightUpdateInfoModel.postValue(right)

                        rightFirmware.postValue(rightManager.firmwareVer)
                        rightHardware = rightManager.hardwareVer
                        dfuUiState.postValue(UIState.FetchUpdateInfoSuccess)
                    }
                }
            }
        }
    }

    fun showInfo() {
        pageState.postValue(Page.Info)
    }

    fun connectLeft() {
        safeScope {
            useLeftManager {
                val leftManager = manager
                if (leftManager is BleLibManager) {
                    leftManager.connect()
                }
            }
        }
    }

    fun connectRight() {
        safeScope {
            useRightManager {
                val rightManager = manager
                if (rightManager is BleLibManager) {
                    rightManager.connect()
                }
            }
        }
    }

    fun startUpdate(context: Context) {
        pageState.postValue(Page.Update)
        val exceptionHandler =
            CoroutineExceptionHandler { _, _ ->
                dfuProcessState.postValue(DfuProcessState.Done(false))
            }
        safeScope {
            dfuProcessJob = launch(exceptionHandler) {
                val LeftUrl = leftUpdateInfoModel.value?.releases?.get(0)?.url
                val rightUrl = rightUpdateInfoModel.value?.releases?.get(0)?.url

                if (LeftUrl.isNullOrEmpty()) useLeftManager {
                    Log.e("DfuViewModel",
                        "left url is null or empty :${manager.info().name}")
                }
                val left: File? = LeftUrl?.let { startDownload(it) }

                val right: File? = if (rightUrl.isNullOrEmpty()) {
                    null
                } else {
                    rightUrl?.let { startDownload(it) }
                }

                left?.let {
                    useLeftManager {
                        withContext(Dispatchers.Main) {
                            leftDfuStarter =
                                DfuStarter().apply {
                                    initDfuService(context, this@useLeftManager.manager)
                                }
                        }
                        startDfuProcess(leftDfuStarter!!, left)
                    }
                }
                    ?: dfuProcessState.postValue(DfuProcessState.LeftDeviceState(DfuStarter.Process.Success))
                right?.let {
                    useRightManager {
                        withContext(Dispatchers.Main) {
                            rightDfuStarter =
                                DfuStarter().apply {
                                    initDfuService(context, this@useRightManager.manager)
                                }
                        }
                        startDfuProcess(rightDfuStarter!!, right)
                    }
                }
                    ?: dfuProcessState.postValue(DfuProcessState.RightDeviceState(DfuStarter.Process.Success))
            }
        }
    }

    private var leftDfuStarter: DfuStarter? = null
    private var rightDfuStarter: DfuStarter? = null

    private suspend fun startDownload(url: String): File = withContext(Dispatchers.IO) {
        Log.e("DfuViewModel", "start dfuUiState task:$url")
        downloadFile(url)
        { state ->
            dfuProcessState.postValue(DfuProcessState.Download(state))
            Log.e("DfuViewModel", "dfuUiState: $url state:${state}")
        }
    }

    private suspend fun startDfuProcess(starter: DfuStarter, file: File) {
        starter.start(file).collect {
            Log.e("DfuViewModel", "dfuProcess: $it")
            if (it is DfuStarter.Process.Error) {
                dfuProcessState.postValue(DfuProcessState.Done(false))
            }
        }

    }

    override fun onCleared() {
        dfuProcessJob?.cancel()
        leftDfuStarter?.abort()
        rightDfuStarter?.abort()
        super.onCleared()
    }

    fun hasNewVersionForUpdate(): Boolean {
        val anyLeftNewVersion = leftFirmware.value != leftUpdateInfoModel.value?.version
        return if (isDoubleSlide()) {
            val anyRightNewVersion = rightFirmware.value != rightUpdateInfoModel.value?.version
            anyLeftNewVersion || anyRightNewVersion
        } else {
            anyLeftNewVersion
        }
    }

    suspend fun isCanUpdate(): Boolean {
        var leftUpdate = false
        useLeftManager {
            val leftManager = manager
            leftUpdate = (leftManager is BleLibManager) && leftManager.isConnected
        }
        if (!isDoubleSlide()) {
            return leftUpdate
        }
        var rightUpdate = false
        useRightManager {
            rightUpdate = when (val rightManager = manager) {
                is HiFlowZManager -> rightManager.isRightDeviceAvailable()
                is BleLibManager -> rightManager.isConnected
                else -> false
            }
        }
        return rightUpdate || leftUpdate
    }

    private var leftFallbackUrl: String? = null
    private var rightFallbackUrl: String? = null

    private var leftHardware: String? = null
    private var rightHardware: String? = null

    suspend fun checkFallback(): Boolean {
        var leftFallback: String? = null
        leftFallbackUrl = null
        useLeftManager {
            FirmwareChecker.fetchFallbackVersion(manager).apply {
                leftFallbackUrl = url
                leftFallback = fallbackVersion
            }
        }

        var rightFallback: String? = null
        rightFallbackUrl = null
        if (isDoubleSlide()) {
            useRightManager {
                FirmwareChecker.fetchFallbackVersion(manager).apply {
                    rightFallbackUrl = url
                    rightFallback = fallbackVersion
                }
            }
        }
        Log.e("DfuViewModel", "rightFallbackUrl:$rightFallbackUrl,leftFallbackUrl:$leftFallbackUrl")
        return !rightFallbackUrl.isNullOrEmpty() || !leftFallbackUrl.isNullOrEmpty()
    }

    fun startFallback(context: Context) {
        pageState.postValue(Page.Update)
        val exceptionHandler =
            CoroutineExceptionHandler { _, _ ->
                dfuProcessState.postValue(DfuProcessState.Done(false))
            }
        safeScope {
            dfuProcessJob = launch(exceptionHandler) {
                val leftFile: File? = if (leftFallbackUrl.isNullOrEmpty()) null else startDownload(leftFallbackUrl!!)
                val rightFile: File? = if (rightFallbackUrl.isNullOrEmpty()) null else startDownload(rightFallbackUrl!!)

                leftFile?.let {
                    useLeftManager {
                        withContext(Dispatchers.Main) {
                            leftDfuStarter =
                                DfuStarter().apply {
                                    initDfuService(context, this@useLeftManager.manager)
                                }
                        }
                        startDfuProcess(leftDfuStarter!!, leftFile)
                    }
                }
                    ?: dfuProcessState.postValue(DfuProcessState.LeftDeviceState(DfuStarter.Process.Success))
                rightFile?.let {
                    useRightManager {
                        withContext(Dispatchers.Main) {
                            rightDfuStarter =
                                DfuStarter().apply {
                                    initDfuService(context, this@useRightManager.manager)
                                }
                        }
                        startDfuProcess(rightDfuStarter!!, rightFile)
                    }
                }
                    ?: dfuProcessState.postValue(DfuProcessState.RightDeviceState(DfuStarter.Process.Success))
            }
        }
    }
}
