/*
 * Runs a detection check on one or two Bluetooth devices described by the "model" intent extra and
 * shows the outcome. onCreate collects each manager's connection state flow, and every emission
 * calls updateState. updateState starts loadSingle or loadDouble once the needed managers are
 * ready, and shows a reconnect dialog when one disconnects. Each load runs detection, reads device
 * information, calls fixHitch to write a server-supplied scale factor, uploads a record for a
 * failed result, and hands the results to setupResult. setupResult fills the result layouts and
 * the overall state line.
 */
package com.brarovik.sgy.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseActivity
import com.brarovik.sgy.api.Api
import com.brarovik.sgy.api.req.HitchRecordReq
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.ble.model.DetectionResultModel
import com.brarovik.sgy.databinding.ActivityDetectionBinding
import com.brarovik.sgy.model.DeviceInformation
import com.brarovik.sgy.model.ProductModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.nordicsemi.android.ble.ktx.stateAsFlow

class DetectionActivity : BaseActivity<ActivityDetectionBinding>(ActivityDetectionBinding::inflate) {

    /**
     * Read on first use. When the extra is missing, both managers are null and each load returns
     * before doing anything.
     */
    private val productModel: ProductModel? by lazy {
        intent.getParcelableExtra("model")
    }
    /**
     * These flags keep the record upload to once per side for this screen, even when updateState
     * starts loadDouble or loadSingle again after a later ready state.
     */
    private var isLeftUpload = false
    /**
     * Each flag is set before its upload starts, so a failed upload is never retried while this
     * activity lives.
     */
    private var isRightUpload = false

    private val leftManager: CompatibleManager? by lazy {
        productModel?.let {
            BleHolder.get(it.address, CompatibleManager::class.java)
        }
    }

    /**
     * This stays null for a single-device model, or when BleHolder has no manager for the right
     * address; every right-side step below is skipped in that case.
     */
    private val rightManager: CompatibleManager? by lazy {
        productModel?.rightModel?.let {
            BleHolder.get(it.address, CompatibleManager::class.java)
        }
    }

    /**
     * Chooses between the two-device and one-device paths in updateState; it is false when the
     * model is missing.
     */
    private val isDoubleSlide: Boolean by lazy {
        productModel?.isDoubleSlide == true
    }

    /**
     * The dialog cannot be dismissed by touch or back press, so the user must pick one button.
     * Reconnect asks both managers to connect and shows a loading view; the resulting state
     * changes come back through updateState. Back closes the screen.
     */
    private val reconnectedDialog: ConfirmPopupView by lazy {
        XPopup.Builder(this@DetectionActivity)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asConfirm(
                null,
                getString(R.string.device_disconnected),
                getString(R.string.btn_back),
                getString(R.string.btn_reconnect),
                {
                    leftManager?.connect(1)
                    rightManager?.connect(1)
                    showLoading(getString(R.string.connecting))
                },
                {
                    finish()
                },
                false
            )
    }

    /**
     * When invoked, it logs the throwable and switches the state layout to its error view.
     */
    private val coroutineExceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            Log.e("DetectionActivity", "coroutine", throwable)
            vb.stateLayout.showError()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vb.stateLayout.setRetryIds(R.id.retry_btn)
        vb.stateLayout.onLoading { }
        // The refresh callback puts the message into the title view when it is a String, and
        // otherwise clears the title.
        vb.stateLayout.onRefresh({ msg ->
            findViewById<TextView>(R.id.title_tv)!!.text = msg as? String
        })
        vb.stateLayout.showLoading()
        // Each async child collects one manager's flow until lifecycleScope is cancelled. The
        // results are never awaited, so async only serves to run the two collections side by side.
        // A null manager ends just its own child.
        lifecycleScope.launch {

            async {
                val flow = leftManager?.stateAsFlow() ?: return@async
                flow.collect {
                    updateState()
                }
            }

            async {
                val flow = rightManager?.stateAsFlow() ?: return@async
                flow.collect {
                    updateState()
                }
            }
        }
    }

    /**
     * Runs on every state emission from either side. Each ready emission launches a new load, so
     * detection can run again after a reconnect; only the upload flags stop repeats.
     */
    private fun updateState() {
        if (isDoubleSlide) {
            if (leftManager?.isReady == true && rightManager?.isReady == true) {
                dismissLoading()
                lifecycleScope.launch {
                    loadDouble()
                }
            }

            // A null manager gives null, not false, so a missing manager never opens the dialog.
            // The isShow check keeps repeated disconnect emissions from showing it twice.
            if (leftManager?.isConnected == false || rightManager?.isConnected == false) {
                if (!reconnectedDialog.isShow) {
                    reconnectedDialog.show()
                }
            }
        } else {
            if (leftManager?.isReady == true) {
                dismissLoading()
                lifecycleScope.launch {
                    loadSingle()
                }
            }

            if (leftManager?.isConnected == false) {
                if (!reconnectedDialog.isShow) {
                    reconnectedDialog.show()
                }
            }
        }

    }

    /**
     * The steps run in order: left detection, left info, left fix, left upload, then right
     * detection, right fix, right info and right upload. Any exception aborts the rest and shows
     * the empty view, so a right-side failure also hides the left result.
     */
    private suspend fun loadDouble() {
        withContext(coroutineExceptionHandler) {
            val productModel = productModel ?: return@withContext
            val leftManager = leftManager ?: return@withContext
            vb.leftDeviceResultLayout.id = productModel.deviceId
            vb.rightDeviceResultLayout.id = productModel.rightModel?.deviceId
            vb.stateLayout.showLoading(getString(R.string.detecting), true)
            try {
                val result = leftManager.dlsServiceV10.detection()
                val deviceInfo = leftManager.deviceInformationService.getDeviceInfo()
                vb.leftDeviceResultLayout.firmware = deviceInfo.firmwareRevision
                fixHitch(leftManager, productModel.productSN, productModel.deviceId)
                if (!result.result && !isLeftUpload) {
                    isLeftUpload = true
                    uploadRecord(productModel, deviceInfo, result.toString())
                }
                val rightManager = rightManager
                // When there is no right manager, resultR is null and setupResult treats the run
                // as a single device.
                val resultR = rightManager?.dlsServiceV10?.detection()

                productModel.rightModel?.let { model ->
                    rightManager?.let {
                        // On the right side the fix runs before device information is read, while
                        // the left side reads information first.
                        fixHitch(it, model.productSN, model.deviceId)
                        val rightDeviceInfo = it.deviceInformationService.getDeviceInfo()
                        vb.rightDeviceResultLayout.firmware = rightDeviceInfo.firmwareRevision
                        if (resultR?.result == false && !isRightUpload) {
                            isRightUpload = true
                            uploadRecord(model, rightDeviceInfo, resultR.toString())
                        }
                    }
                }
                setupResult(result, resultR)

            } catch (e: Exception) {
                Log.e("DetectionActivity", "request fail", e)
                vb.stateLayout.showEmpty()
            }
        }
    }

    /**
     * detectionData is the result's toString(). Errors are only printed, so a failed upload never
     * interrupts the detection that called it.
     */
    private suspend fun uploadRecord(productModel: ProductModel, deviceInfo: DeviceInformation, detectionData: String?) {
        try {
            Api.shared.uploadHitchRecord(
                HitchRecordReq(
                    productModel.productSN,
                    productModel.deviceId,
                    deviceInfo.firmwareRevision,
                    deviceInfo.hardwareRevision,
                    detectionData,
                    productModel.type?.name
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow as loadDouble for one device, except that here fixHitch runs before device
     * information is read.
     */
    private suspend fun loadSingle() {
        withContext(coroutineExceptionHandler) {
            val productModel = productModel ?: return@withContext
            val leftManager = leftManager ?: return@withContext
            vb.leftDeviceResultLayout.id = productModel.deviceId
            vb.stateLayout.showLoading(getString(R.string.detecting), true)
            try {
                val result = leftManager.dlsServiceV10.detection()
                fixHitch(leftManager, productModel.productSN, productModel.deviceId)
                val deviceInfo = leftManager.deviceInformationService.getDeviceInfo()
                if (!result.result && !isLeftUpload) {
                    isLeftUpload = true
                    uploadRecord(productModel, deviceInfo, result.toString())
                }
                vb.leftDeviceResultLayout.firmware = deviceInfo.firmwareRevision
                setupResult(result, null)
            } catch (e: Exception) {
                Log.e("DetectionActivity", "request fail", e)
                vb.stateLayout.showEmpty()
            }
        }
    }

    /**
     * Each missing piece returns quietly: a failed request, null data, an already fixed record, no
     * write needed, or no scale factor. Exceptions are printed, so a fix failure never stops the
     * caller's detection.
     */
    suspend fun fixHitch(manager: CompatibleManager, sn: String, deviceId: String) {
        try {
            val result = Api.shared.checkHitch(sn, deviceId)
            val data = if(result.isSuccess) result.data else return

            if (data == null) {
                return
            }

            if (data.isFixed || !data.needToWrite) {
                return
            }

            // For example, "0A1F" splits into "0A" and "1F" and becomes the bytes 10 and 31. An
            // odd length leaves a last single-digit chunk, so "ABC" gives 0xAB and 0x0C. A non-hex
            // character throws and is caught below.
            val scaleFactor = data.scaleFactor ?: return
            // hex string -> bytes written to the device, then read back to confirm before reporting the fix
            val scaleBytes = scaleFactor.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            val written = manager.dlsServiceV10.fixHitch(scaleBytes)
            if (!written) {
                return
            }
            val check = manager.dlsServiceV10.checkFixHitch()
            // The server is told about the fix only when the bytes read back match the written
            // bytes exactly.
            if (check.contentEquals(scaleBytes)) {
                Api.shared.fixHitch(data.id)
            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * The right layout is shown only when there is a right result. A two-device run counts as
     * normal only when both sides pass. When result is null, the layouts are filled but the
     * overall state line is left unchanged.
     */
    private fun setupResult(result: DetectionResultModel?, rightResult: DetectionResultModel?) {
        vb.stateLayout.showContent()
        // The transition is started before the views change, so the new visibility and content are
        // animated.
        TransitionManager.beginDelayedTransition(vb.root)
        vb.leftDeviceResultLayout.result = result
        rightResult?.let {
            vb.rightDeviceResultLayout.isVisible = true
            vb.rightDeviceResultLayout.result = it
        }

        result?.let {
            if (rightResult != null) {
                if (it.result && rightResult.result) {
                    vb.deviceStateTv.text = getString(R.string.device_state_normal)
                    vb.stateIcon.setImageResource(R.mipmap.icon_success)
                } else {
                    vb.hint.visibility = View.VISIBLE
                    vb.deviceStateTv.text = getString(R.string.device_state_error)
                    vb.stateIcon.setImageResource(R.mipmap.icon_warning_black)
                }
            } else {
                if (it.result) {
                    vb.deviceStateTv.text = getString(R.string.device_state_normal)
                    vb.stateIcon.setImageResource(R.mipmap.icon_success)
                } else {
                    vb.hint.visibility = View.VISIBLE
                    vb.deviceStateTv.text = getString(R.string.device_state_error)
                    vb.stateIcon.setImageResource(R.mipmap.icon_warning_black)
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        vb.toolbar.setNavigationOnClickListener {
            finish()
        }
    }

}
