/*
 * Runs a firmware update for a left device and an optional right device. It compares the firmware
 * strings in leftFirmware and rightFirmware with the server update info, downloads the packages,
 * drives each DfuStarter and posts the page, load state and per-side progress to the UI through
 * LiveData. init must be called first so the devices are listened to. The first left-ready event
 * triggers one server fetch. startUpdate and startFallback keep their coroutine in dfuProcessJob,
 * and onCleared cancels it and aborts both starters.
 */
package com.brarovik.sgy.viewModel

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.model.UpdateInfoModel
import com.brarovik.sgy.utils.DfuStarter
import com.brarovik.sgy.utils.FirmwareChecker
import com.brarovik.sgy.viewModel.base.BaseDlsViewModel
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zlc.season.downloadx.State

class DfuViewModel : BaseDlsViewModel() {

    /**
     * Load state of the server fetch; it starts as Loading and is posted as Loading again on every
     * fetch.
     */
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

    /**
     * Progress events for the update page. Done(false) is posted on any DFU error, and Done(true)
     * only after both sides return normally.
     */
    sealed class DfuProcessState {
        data class Download(val state: State) : DfuProcessState()
        data class LeftDeviceState(val state: DfuStarter.Process) : DfuProcessState()
        data class RightDeviceState(val state: DfuStarter.Process) : DfuProcessState()
        data class Done(val isSuccess: Boolean) : DfuProcessState()
    }

    /**
     * Holds the running update or fallback coroutine so onCleared can cancel it.
     */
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

    /**
     * Ensures the server fetch starts on the first left-ready event only; a retry must call
     * fetchServiceFirmwareVersion directly.
     */
    private var onlyLoadOnce = true

    /**
     * Sets deviceType and starts listening; the right side is listened to only when rightModel is
     * non-null.
     */
    fun init(productModel: ProductModel) {
        Log.e("DfuViewModel", productModel.isDoubleSlide.toString())
        deviceType = productModel.type
        listenLeftDevice(productModel)
        productModel.rightModel?.let { listenRightDevice(it) }
    }

    override fun onLeftProductReady(manager: BasicManager) {
        // The base class handles the manager before the fetch uses it.
        super.onLeftProductReady(manager)
        if (onlyLoadOnce) {
            onlyLoadOnce = false
            fetchServiceFirmwareVersion()
        }
    }

    fun fetchServiceFirmwareVersion() {

        // Posted before the coroutine runs, so the screen shows loading at once.
        dfuUiState.postValue(UIState.Loading)

        safeScope {
            useLeftManager {
                fetchServiceFirmwareVersion(this)
            }
        }
    }

    fun showInfo() {
        pageState.postValue(Page.Info)
    }

    fun connectLeft() {
        safeScope {
            useLeftManager {
                connectLeftDevice(this)
            }
        }
    }

    fun connectRight() {
        safeScope {
            useRightManager {
                connectRightDevice(this)
            }
        }
    }

    /**
     * Example: left URL set and right URL empty gives one download, left DFU, right posted as
     * DfuCompleted, then Done(true) and the Success page. Any exception, including the
     * CancellationException from startDfuProcess, skips those last posts.
     */
    fun startUpdate(context: Context) {
        pageState.postValue(Page.Update)
        val exceptionHandler = DfuStartUpdateExceptionHandler(this)
        safeScope {
            dfuProcessJob = launch(exceptionHandler) {
                val leftUrl = leftUpdateInfoModel.value?.upgradePackage
                val rightUrl = rightUpdateInfoModel.value?.upgradePackage

                if (leftUrl.isNullOrEmpty()) useLeftManager {
                    Log.e("DfuViewModel",
                        "left url is null or empty :${manager.device.name}")
                }
                // Downloads run one after another, left then right, and both finish before any DFU
                // starts.
                val left: File? = leftUrl?.let { startDownload(it) }

                // The right package is downloaded only for a non-null, non-empty URL.
                val right: File? = if (rightUrl.isNullOrEmpty()) {
                    null
                } else {
                    rightUrl?.let { startDownload(it) }
                }

                // With no left file, the elvis branch marks the left side completed so its
                // progress still ends.
                left?.let {
                    useLeftManager { startLeftUpdate(this, context, left) }
                }
                    ?: dfuProcessState.postValue(DfuProcessState.LeftDeviceState(DfuStarter.Process.DfuCompleted))
                right?.let {
                    useRightManager { startRightUpdate(this, context, right) }
                }
                    ?: dfuProcessState.postValue(DfuProcessState.RightDeviceState(DfuStarter.Process.DfuCompleted))
                // Reached only when both sides returned without throwing.
                dfuProcessState.postValue(DfuProcessState.Done(true))
                pageState.postValue(Page.Success)
            }
        }
    }

    /**
     * Aborted in onCleared when non-null.
     */
    internal var leftDfuStarter: DfuStarter? = null
    internal var rightDfuStarter: DfuStarter? = null

    /**
     * Runs on the IO dispatcher and suspends the caller until the downloaded file is returned.
     */
    internal suspend fun startDownload(url: String): File = withContext(Dispatchers.IO) {
        Log.e("DfuViewModel", "start dfuUiState task:$url")
        StartDownloadBlock(url, this@DfuViewModel)(this)
    }

    /**
     * Collects the starter's progress flow until it ends or an error stops it, forwarding each
     * event to the UI.
     */
    internal suspend fun startDfuProcess(starter: DfuStarter, file: File) {
        starter.start(file).collect {
            Log.e("DfuViewModel", "dfuProcess: $it")
            if (it is DfuStarter.Process.Error) {
                dfuProcessState.postValue(DfuProcessState.Done(false))
            }
            // Posted after Done(false): postValue keeps only the last value, and the screen shows
            // the error from this one.
            StartDfuProcessCollector(this@DfuViewModel).emit(it)
            // An error ends the update here, so it never reaches the success page.
            if (it is DfuStarter.Process.Error) throw CancellationException(it.message)
        }

    }

    /**
     * Stops the job and any running starter before the ViewModel goes away.
     */
    override fun onCleared() {
        dfuProcessJob?.cancel()
        leftDfuStarter?.abort()
        rightDfuStarter?.abort()
        super.onCleared()
    }

    /**
     * Any difference counts as new, including null against a value. Example: "1.2" against "1.3"
     * gives true, and null against null gives false. The right side counts only on double-slide.
     */
    fun hasNewVersionForUpdate(): Boolean {
        val anyLeftNewVersion = leftFirmware.value != leftUpdateInfoModel.value?.version
        return if (isDoubleSlide) {
            val anyRightNewVersion = rightFirmware.value != rightUpdateInfoModel.value?.version
            anyLeftNewVersion || anyRightNewVersion
        } else {
            anyLeftNewVersion
        }
    }

    /**
     * Each side writes into a BooleanRef that starts false, so a side whose block never sets it
     * counts as not updatable. Single-slide returns the left result; otherwise it returns true if
     * either side can update.
     */
    suspend fun isCanUpdate(): Boolean {
        val leftUpdate = Ref.BooleanRef()
        useLeftManager { updateCanOta(this, leftUpdate) }
        if (!isDoubleSlide) {
            return leftUpdate.element
        }
        val rightUpdate = Ref.BooleanRef()
        useRightManager { IsCanUpdateBlock(rightUpdate)(this) }
        return rightUpdate.element || leftUpdate.element
    }

    /**
     * Set by checkFallback; null when no fallback was found or the side was not queried.
     */
    internal var leftFallbackUrl: String? = null
    internal var rightFallbackUrl: String? = null

    internal var leftHardware: String? = null
    internal var rightHardware: String? = null

    /**
     * Both URLs are reset first so results from an earlier check never count. Returns true when
     * either side got a non-empty fallback URL; the right side is queried only on double-slide.
     */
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
        if (isDoubleSlide) {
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

    /**
     * Shows the update page like startUpdate and stores the job so onCleared cancels it.
     */
    fun startFallback(context: Context) {
        pageState.postValue(Page.Update)
        safeScope {
            dfuProcessJob = launchFallbackDownloads(FallbackExceptionHandler(this@DfuViewModel), this@DfuViewModel, context)
        }
    }
}
