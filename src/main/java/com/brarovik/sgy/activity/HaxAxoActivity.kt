/*
 * Shows one sensor's live state and readings, driven by LiveData from AxoViewModel. The product
 * model arrives in the launching intent under "model". It is shown as an ID and passed to
 * viewModel.init. Observers registered in initView update the state panel, the basic info view and
 * the dashboards, and they enable the zero, offset and firmware actions only in the Ready state.
 * initEvent wires the state button to connect or disconnect through the manager that BleHolder
 * keeps for the model's address, and wires the other entries to open screens with the same model.
 * Resume and pause are forwarded to the view model.
 */
package com.brarovik.sgy.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseActivity
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.AxoManager
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.databinding.ActivityHaxAxoBinding
import com.brarovik.sgy.databinding.LayoutAxoStateInfoBinding
import com.brarovik.sgy.dialog.AxoDisconnectedDialog
import com.brarovik.sgy.extensions.setGray
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.AxoViewModel
import com.lxj.xpopup.XPopup
import java.io.Serializable

class HaxAxoActivity : BaseActivity<ActivityHaxAxoBinding>(ActivityHaxAxoBinding::inflate) {
    /**
     * Bound in initView onto the same root as vb, so it must not be read before initView has run.
     */
    private lateinit var stateInfoLayout: LayoutAxoStateInfoBinding
    
    /**
     * Null when the intent carries no "model" extra. Every use goes through ?. or let, so a
     * missing model skips init, the ID text and the state button's action.
     */
    private val productModel by lazy {
        intent.getParcelableExtra<ProductModel>("model")
    }
    
    private val viewModel by viewModels<AxoViewModel>()
    
    /**
     * Built once on first use and then reused. Outside touches and back presses cannot dismiss it,
     * so the user leaves only through the back action, which finishes the activity, or through
     * retry, which asks the view model to reconnect.
     */
    private val disconnectDialog by lazy {
        XPopup.Builder(this)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(AxoDisconnectedDialog(this, onBackAction = {
                finish()
            }, onRetryAction = {
                viewModel.reconnect()
            }))
    }
    
    /**
     * A plain confirm popup, shown after the user disconnects from the state button.
     */
    private val oldDisconnectedDialog by lazy {
        XPopup.Builder(this)
            .isViewMode(true)
            .dismissOnBackPressed(false)
            .dismissOnBackPressed(false)
            .asConfirm(null, getString(R.string.device_disconnected), null, getString(R.string.i_know), null, null, true)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is initialised only when a model is present, and only then do the
        // observers from initView get data.
        productModel?.let {
            stateInfoLayout.deviceState.id = ""
            stateInfoLayout.snTv.text = "ID:${it.deviceId}"
            viewModel.init(it)
        }
    }
    
    override fun initView() {
        super.initView()
        stateInfoLayout = LayoutAxoStateInfoBinding.bind(vb.root)
        vb.toolbar.setNavigationOnClickListener {
            this.onBackPressedDispatcher.onBackPressed()
        }
        vb.toolbar.inflateMenu(R.menu.question_menu)
        vb.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.question -> {
                    startActivity(Intent(
                        this, HaxQuestionActivity::class.java
                    ).apply {
                        putExtra("model", viewModel.productModel)
                        putExtra("deviceName", productModel?.name)
                    })
                }
            }
            true
        }
        vb.deviceBasicInfoView.isDoubleSlide = false
        // Disconnected is matched by type, so any reason resets the dashboards to "-" and clears
        // the left side of the info view. The red dot is hidden on every state change, which
        // leaves hasNewFirmwareVersion to show it again.
        viewModel.leftState.observe(this@HaxAxoActivity) {
            stateInfoLayout.deviceState.state = it
            vb.firmwareUpdateRedDot.isVisible = false
            if (it == ProductState.Ready) {
                stateInfoLayout.stateBtnTitle.text = getString(R.string.disconnected)
            } else if (it is ProductState.Disconnected) {
                stateInfoLayout.stateBtnTitle.text = getString(R.string.connect)
                vb.deviceBasicInfoView.resetLeft()
                vb.powerDashboard.value = "-"
                vb.cadenceDashboard.value = "-"
                vb.balanceDashboard.value = "-"
            } else if (it == ProductState.Connecting) {
                stateInfoLayout.stateBtnTitle.text = getString(R.string.connecting)
            }
            // Any state other than Ready, such as connecting or disconnected, shades and disables
            // the three actions and grays the container.
            val isReady = it == ProductState.Ready
            vb.adjustZeroTv.setShadowHidden(!isReady)
            vb.firmwareUpdateLayout.setShadowHidden(!isReady)
            vb.powerOffsetAdjustTv.setShadowHidden(!isReady)
            vb.adjustZeroTv.isClickable = isReady
            vb.firmwareUpdateLayout.isClickable = isReady
            vb.powerOffsetAdjustTv.isClickable = isReady
            vb.container.setGray(!isReady)
        }
        viewModel.basicInfoModel.observe(this@HaxAxoActivity) {
            stateInfoLayout.deviceState.rssi = it.rssi
            stateInfoLayout.hardwareVersionTv.text = "${getString(R.string.yingjian_version)}:${it.hardwareVersion}"
            vb.deviceBasicInfoView.leftPowerOffset = it.powerOffset
            vb.deviceBasicInfoView.leftBattery = it.battery
            vb.deviceBasicInfoView.leftFirmware = it.firmwareVersion
            vb.deviceBasicInfoView.leftRSSI = it.rssi
        }
        viewModel.hasNewFirmwareVersion.observe(this@HaxAxoActivity) {
            vb.firmwareUpdateRedDot.isVisible = it
        }
        // A second observer on the same LiveData. It opens the disconnect dialog for a
        // Disconnected state unless that state equals Disconnected(SUCCESS), and the isShow check
        // keeps it from opening twice.
        viewModel.leftState.observe(this@HaxAxoActivity) {
            if (it is ProductState.Disconnected && !disconnectDialog.isShow && it != ProductState.Disconnected(
                    ProductState.Disconnected.Reason.SUCCESS)) {
                disconnectDialog.show()
            }
        }
        // Int.MAX_VALUE means no earlier sample exists. The observer lambda captures these locals,
        // so they keep their values between emissions.
        var lastCadence: Int = Int.MAX_VALUE
        var lastIntervalTime: Int = Int.MAX_VALUE
        viewModel.cyclingPowerMeasurementResponse.observe(this@HaxAxoActivity) {
            it.power?.let { power ->
                vb.powerDashboard.value = power.toString()
            }
            // Balance is halved with integer division, and the rest of 100 is shown second; for
            // example, 61 gives "30/70".
            it.balance?.let { balance ->
                vb.balanceDashboard.value = "${balance/2}/${100 - balance/2}"
            }
            // The first sample only stores the previous values, so cadence appears from the second
            // sample on. Missing fields count as 0.
            if (lastCadence != Int.MAX_VALUE && lastIntervalTime != Int.MAX_VALUE) {
                val cadence = it.cadence ?: 0
                val cadenceInterval = it.cadenceInterval ?: 0
                // An unchanged count shows "0" and avoids dividing by a zero count delta. Example:
                // the previous sample is 10 at 65000 and the new one is 11 at 500. 500−65000 is
                // negative, so adding 65536 gives 1036; dividing by the count delta of 1 and then
                // computing 61400/1036 yields 59.
                if (cadence == lastCadence) {
                    vb.cadenceDashboard.value = "0"
                } else {
                    // the crank event time is a 16-bit counter, so a negative difference means it wrapped around
                    vb.cadenceDashboard.value = (61400/((if (cadenceInterval - lastIntervalTime < 0) cadenceInterval - lastIntervalTime + 65536 else cadenceInterval - lastIntervalTime)/(cadence - lastCadence))).toString()
                }
            }
            Log.e("it.cadence", "it.cadence:${it.cadence}-${it.cadenceInterval}")
            // Stored after the display step, so the next sample is compared with this one.
            lastCadence = it.cadence ?: 0
            lastIntervalTime = it.cadenceInterval ?: 0
        }
    }
    
    override fun initEvent() {
        super.initEvent()
        // When the manager is ready, a disconnect is queued, and the confirm popup appears once it
        // completes. When it is not connected, connect is called. A connected manager that is not
        // yet ready is left alone.
        stateInfoLayout.stateBtn.setOnClickListener {
            productModel?.let { model ->
                val manager = BleHolder.get(model.address, AxoManager::class.java)
                if (manager.isReady()) {
                    manager.disconnect().then {
                        if (!oldDisconnectedDialog.isShow) {
                            oldDisconnectedDialog.show()
                        }
                    }.enqueue()
                } else if (!manager.isConnected()) {
                    manager.connect()
                }
            }
        }
        vb.adjustZeroTv.setOnClickListener {
            startActivity(Intent(
                this, AdjustZeroActivity::class.java
            ).apply {
                putExtra("model", productModel)
            })
        }
        vb.powerOffsetAdjustTv.setOnClickListener {
            startActivity(Intent(
                this, AdjustPowerOffsetActivity::class.java
            ).apply {
                putExtra("model", productModel)
                // The power offset comes from the latest basic info, or is null if none has
                // arrived yet.
                putExtra("power", viewModel.basicInfoModel.value?.powerOffset as Serializable?)
            })
        }
        vb.firmwareUpdateLayout.setOnClickListener {
            startActivity(Intent(
                this, DfuActivity::class.java
            ).apply {
                putExtra("model", productModel)
            })
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Lets the view model start or stop its work in step with the screen's visibility.
        viewModel.onResume()
    }
    
    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }
}
