/*
 * Screen for editing a power offset held as an integer in tenths of a percent, from 900 to 1100,
 * shown as 90.0% to 110.0%. The start value comes from the "power" extra, and the "model" product
 * is handed to the view model. Plus and minus buttons step the value by 5. Submit and reset each
 * confirm first and then call the view model. The view model's uiState picks which of the setting,
 * loading and success layouts is shown, and its powerOffset pushes values back through the same
 * range-checked setter.
 */
package com.brarovik.sgy.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.transition.TransitionManager
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseBleStateActivity
import com.brarovik.sgy.databinding.ActivityAdjustPowerOffsetBinding
import com.brarovik.sgy.extensions.showAlert
import com.brarovik.sgy.extensions.toPowerOffset
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.model.UIState
import com.brarovik.sgy.viewModel.AdjustPowerOffsetViewModel

class AdjustPowerOffsetActivity :
    BaseBleStateActivity<ActivityAdjustPowerOffsetBinding>(ActivityAdjustPowerOffsetBinding::inflate) {

    /**
     * Null when the "model" extra is missing, in which case viewModel.init is skipped.
     */
    private val productModel by lazy {
        intent.getParcelableExtra<ProductModel>("model")
    }

    /**
     * Out-of-range values are dropped silently and the label keeps its old text; 1005 shows as
     * "100.5%". The 1000 initializer bypasses the setter, so the label is first filled when
     * onCreate assigns the value.
     */
    var powerValue: Int = 1000
        set(value) {
            if (value in 900..1100) {
                field = value
                vb.value.text = (value / 10f).toString() + "%"
            }
        }

    val viewModel by viewModels<AdjustPowerOffsetViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An out-of-range extra is ignored, leaving 1000.
        powerValue = intent.getIntExtra("power", 1000)
        productModel?.let { viewModel.init(it) }

        listenBleState(viewModel)


    }

    override fun initView() {
        super.initView()

        viewModel.uiState.observe(this) {
            when (it) {
                is UIState.Fail -> {

                    TransitionManager.beginDelayedTransition(vb.root)
                    // Failure returns to the setting layout so the user can retry.
                    vb.settingLayout.visibility = View.VISIBLE
                    vb.successLayout.visibility = View.GONE
                    vb.loadingLayout.visibility = View.GONE

                    showWaring(getString(R.string.set_power_timeout))


                }

                UIState.Loading -> {
                    TransitionManager.beginDelayedTransition(vb.root)
                    vb.settingLayout.visibility = View.GONE
                    vb.successLayout.visibility = View.GONE
                    vb.loadingLayout.visibility = View.VISIBLE
                }

                is UIState.Success<*> -> {
                    TransitionManager.beginDelayedTransition(vb.root)
                    vb.settingLayout.visibility = View.GONE
                    vb.successLayout.visibility = View.VISIBLE
                    // Shows the value last submitted, or 1000 after a reset, since reset sets
                    // powerValue before calling the view model.
                    vb.describe.text = getString(R.string.glpy) + powerValue.toPowerOffset()
                    vb.loadingLayout.visibility = View.GONE
                }
            }
        }

        viewModel.powerOffset.observe(this) {
            powerValue = it
        }
    }

    override fun initEvent() {
        super.initEvent()

        vb.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        vb.btnSure.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        vb.subtractBtn.setOnClickListener {
            // Equality checks assume the 5 grid; from 903, minus gives 898, which the setter drops
            // with no warning.
            if (powerValue == 900) {
                showWaring(getString(R.string.min_value))
                return@setOnClickListener
            }

            powerValue -= 5
        }

        vb.plusBtn.setOnClickListener {
            if (powerValue == 1100) {
                showWaring(getString(R.string.max_value))
                return@setOnClickListener
            }

            powerValue += 5
        }

        vb.submitBtn.setOnClickListener {
            showAlert(
                content = R.string.blyz_change_hint,
                submitAction = { viewModel.adjustPowerOffset(powerValue) },
                cancelAction = {},
                submitText = R.string.continu
            ).show()
        }

        vb.resetBtn.setOnClickListener {
            showAlert(
                content = R.string.back_to_factory,
                submitAction = {
                    powerValue = 1000
                    viewModel.resetPowerOffset()
                },
                cancelAction = {},
                submitText = R.string.continu
            ).show()
        }
    }

}
