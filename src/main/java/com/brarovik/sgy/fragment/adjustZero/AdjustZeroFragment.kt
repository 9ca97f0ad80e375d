/*
 * Runs a zero-adjustment screen from an activity-shared view model: initView picks an icon and
 * hint by the view model's deviceType, and initEvent sends start-button taps to startAdjust and
 * reflects adjustState in the button's loading state, with warnings on failure.
 */
package com.brarovik.sgy.fragment.adjustZero

import androidx.fragment.app.viewModels
import com.brarovik.sgy.R
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.databinding.FragmentAdjustZeroBinding
import com.brarovik.sgy.extensions.toggleLoading
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.model.UIState
import com.brarovik.sgy.viewModel.AdjustZeroViewModel

class AdjustZeroFragment : BaseFragment<FragmentAdjustZeroBinding>(FragmentAdjustZeroBinding::inflate) {

    /**
     * Owned by the activity, so this instance and its deviceType are shared with other fragments
     * of that activity.
     */
    private val viewModel: AdjustZeroViewModel by viewModels<AdjustZeroViewModel>({requireActivity()})

    override fun initView() {
        super.initView()
        // Device types not listed reach the empty branch, keeping the layout's default icon and
        // text.
        when (viewModel.deviceType) {
            DeviceType.DLS_R, DeviceType.DLS_L -> {
                vb.icon.setImageResource(R.mipmap.icon_dls_ldjz)
                vb.alert.text = resources.getString(R.string.dls_balance_hint)
            }

            DeviceType.HIFLOW, DeviceType.APM2, DeviceType.AXO -> {
                // These devices show only the text hint, with no image.
                vb.icon.setImageDrawable(null)
                vb.alert.setText(R.string.ldjz_hint)
            }

            DeviceType.AXPOWER -> {
                vb.icon.setImageResource(R.mipmap.icon_axp_ldjz)
                vb.alert.text = resources.getString(R.string.dls_balance_hint)
            }

            else -> {

            }
        }
    }

    override fun initEvent() {
        super.initEvent()
        vb.startCheckBtn.setOnClickListener {
            viewModel.startAdjust()
        }

        viewModel.adjustState.observe(viewLifecycleOwner) {
            when (it) {
                is UIState.Fail -> {
                    vb.startCheckBtn.toggleLoading(false)
                    // A Fail may carry a throwable, a string resource, both (two warnings) or
                    // neither (only the button reset).
                    it.throwable?.let { t ->
                        showWaring(t.message.toString())
                    }
                    it.msgRes?.let { msg ->
                        showWaring(getString(msg))
                    }
                }

                UIState.Loading -> {
                    vb.startCheckBtn.toggleLoading(true)
                }

                is UIState.Success -> {
                    vb.startCheckBtn.toggleLoading(false)
                }
            }
        }
    }
}
