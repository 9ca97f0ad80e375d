/*
 * A settings screen that switches the sensor type of a left device, and of an optional right
 * device, between the values 1 and 2. The product model comes from the "model" intent extra and is
 * passed to the view model, whose uiState, leftSensorType, rightSensorType and rightState LiveData
 * are observed in initData. Tapping a side's switch or label disables that side's controls, checks
 * that side's BLE connection through BleHolder, and passes the opposite sensor value to the view
 * model. The controls are re-enabled when a new sensor type arrives, when the request fails, or
 * straight away if the device is not connected.
 */
package com.brarovik.sgy.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseBleStateActivity
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.databinding.ActivityDeviceSettingBinding
import com.brarovik.sgy.extensions.onClick
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.model.UIState
import com.brarovik.sgy.viewModel.DeviceSettingViewModel
import kotlinx.coroutines.launch

class DeviceSettingActivity :
    BaseBleStateActivity<ActivityDeviceSettingBinding>(ActivityDeviceSettingBinding::inflate) {
    /**
     * This is null when the intent has no "model" extra; in that case the view model's init is
     * skipped.
     */
    private val productModel by lazy {
        intent.getParcelableExtra<ProductModel>("model")
    }
    private val viewModel by viewModels<DeviceSettingViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loading view stays up until one of the observers in initData calls showContent.
        vb.stateLayout.showLoading()
        productModel?.let {
            viewModel.init(productModel!!)
        }
    }

    override fun initView() {
        super.initView()
    }

    override fun initEvent() {
        super.initEvent()
        vb.toolbar.setNavigationOnClickListener {
            finish()
        }
        // The switch and the label of a side share one handler, so both toggle the same value.
        vb.accelerometerText.onClick { clickLeft() }
        vb.accelerometerSb.onClick { clickLeft() }
        vb.gyroscopeText.onClick { clickLeft() }
        vb.gyroscopeSb.onClick { clickLeft() }
        vb.rightAccelerometerText.onClick { clickRight() }
        vb.rightAccelerometerSb.onClick { clickRight() }
        vb.rightGyroscopeText.onClick { clickRight() }
        vb.rightGyroscopeSb.onClick { clickRight() }
    }

    private fun clickLeft() {
        // Controls are disabled before the coroutine starts, so further taps are ignored while a
        // request is pending.
        toggleLeftClickable(false)
        lifecycleScope.launch {
            productModel?.let {
                val leftBle =
                    BleHolder.get(it.address, CompatibleManager::class.java)
                if (leftBle.isConnected) {
                    viewModel.setLeftSensor(toggleLeftValue())
                } else {
                    toggleLeftClickable(true)
                }
            }

        }
    }

    private fun clickRight() {
        toggleRightClickable(false)
        lifecycleScope.launch {
            productModel?.let {
                // A product without a rightModel has no right device to send the value to.
                if (it.rightModel == null) {
                    return@launch
                }
                val rightBle =
                    BleHolder.get(it.rightModel!!.address, CompatibleManager::class.java)
                if (rightBle.isConnected) {
                    viewModel.setRightSensor(toggleRightValue())
                } else {
                    toggleRightClickable(true)
                }
            }

        }
    }

    private fun toggleLeftClickable(clickable: Boolean) {
        vb.accelerometerSb.isClickable = clickable
        vb.accelerometerText.isClickable = clickable
        vb.gyroscopeSb.isClickable = clickable
        vb.gyroscopeText.isClickable = clickable
    }

    private fun toggleRightClickable(clickable: Boolean) {
        vb.rightAccelerometerSb.isClickable = clickable
        vb.rightAccelerometerText.isClickable = clickable
        vb.rightGyroscopeSb.isClickable = clickable
        vb.rightGyroscopeText.isClickable = clickable
    }

    /**
     * This picks the opposite of the current type: 1 gives 2, and 2, null or any other value gives
     * 1.
     */
    private fun toggleLeftValue(): Int {
        return if (viewModel.leftSensorType.value == 1) 2 else 1
    }

    private fun toggleRightValue(): Int {
        return if (viewModel.rightSensorType.value == 1) 2 else 1
    }

    override fun initData() {
        super.initData()
        // Success only shows a message; re-enabling the controls is left to the sensor type
        // observers.
        viewModel.uiState.observe(this) {
            if (it == UIState.Loading) {
                vb.stateLayout.showLoading()
            } else if (it is UIState.Fail) {
                showWaring(getString(R.string.check_fail))
                vb.stateLayout.showContent()
                // No new sensor type follows a failure, so the switches are given back here.
                toggleLeftClickable(true)
                toggleRightClickable(true)
            } else if (it is UIState.Success) {
                showSuccess(getString(R.string.device_setting_success))
                vb.stateLayout.showContent()
            }
        }

        // Every emission re-enables the left controls and checks exactly one switch: 1 checks the
        // accelerometer switch, and any other value checks the gyroscope switch.
        viewModel.leftSensorType.observe(this) {
            toggleLeftClickable(true)
            vb.stateLayout.showContent()
            if (it == 1) {
                vb.accelerometerSb.isChecked = true
                vb.gyroscopeSb.isChecked = false
            } else {
                vb.accelerometerSb.isChecked = false
                vb.gyroscopeSb.isChecked = true
            }
        }

        viewModel.rightSensorType.observe(this) {
            toggleRightClickable(true)
            vb.stateLayout.showContent()
            if (it == 1) {
                vb.rightAccelerometerSb.isChecked = true
                vb.rightGyroscopeSb.isChecked = false
            } else {
                vb.rightAccelerometerSb.isChecked = false
                vb.rightGyroscopeSb.isChecked = true
            }
        }

        // While the right device is not Ready, both right switches are disabled and unchecked. A
        // later rightSensorType emission can check one of them again, but it does not enable them.
        viewModel.rightState.observe(this) {
            if (it == ProductState.Ready) {
                vb.rightAccelerometerSb.isEnabled = true
                vb.rightGyroscopeSb.isEnabled = true
            } else {
                vb.rightAccelerometerSb.isEnabled = false
                vb.rightGyroscopeSb.isEnabled = false
                vb.rightAccelerometerSb.isChecked = false
                vb.rightGyroscopeSb.isChecked = false
            }
        }
    }
}
