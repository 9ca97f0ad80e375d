/*
 * Shows live power, cadence and balance readings and per-side status for a device with left and
 * right sides, and opens calibration, settings and firmware screens. All data comes from a
 * DlsViewModel scoped to the host activity, so other screens of that activity see the same state.
 * onCreateView binds two extra layouts onto the fragment's root. initView wires the buttons to
 * launch activities with the product model. initEvent observes every left and right LiveData and
 * calls checkState whenever either connection state changes.
 */
package com.brarovik.sgy.fragment.dls

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.brarovik.sgy.activity.AdjustPowerOffsetActivity
import com.brarovik.sgy.activity.AdjustZeroActivity
import com.brarovik.sgy.activity.DeviceSettingActivity
import com.brarovik.sgy.activity.DfuActivity
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.databinding.FragmentDlsDoubleSlideBinding
import com.brarovik.sgy.databinding.LayoutDlsDetailBinding
import com.brarovik.sgy.databinding.LayoutDlsDetailButtonsBinding
import com.brarovik.sgy.extensions.setGray
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.viewModel.DlsViewModel

class DlsDoubleSlideFragment :
    BaseFragment<FragmentDlsDoubleSlideBinding>(FragmentDlsDoubleSlideBinding::inflate) {

    /**
     * Assigned only in onCreateView, when the view is non-null; reading either one before that
     * throws UninitializedPropertyAccessException, so initView and initEvent depend on running
     * after onCreateView.
     */
    private lateinit var detailLayout: LayoutDlsDetailBinding
    private lateinit var buttonsLayout: LayoutDlsDetailButtonsBinding

    /**
     * The owner producer is the activity, so this instance is shared with the activity and its
     * other fragments and outlives this fragment's view.
     */
    private val viewModel: DlsViewModel by viewModels<DlsViewModel>({ requireActivity() })
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.apply {
            // Both bindings wrap the same root view, so their fields are views already inflated
            // inside this fragment's layout rather than separate inflations.
            detailLayout = LayoutDlsDetailBinding.bind(vb.root)
            buttonsLayout = LayoutDlsDetailButtonsBinding.bind(vb.root)
        }
        return view
    }

    override fun initView() {
        super.initView()
        // Each launcher below sends the current product model under the "model" extra; the target
        // activity reads it from there.
        buttonsLayout.adjustZeroTv.setOnClickListener {
            startActivity(Intent(requireActivity(), AdjustZeroActivity::class.java).apply {
                putExtra("model", viewModel.productModel)
            })
        }

        buttonsLayout.powerOffsetAdjustTv.setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    AdjustPowerOffsetActivity::class.java
                ).apply {
                    putExtra("model", viewModel.productModel)
                    // Sends only the left side's current scale factor, which is whatever
                    // leftScaleFactor last held and may be null if nothing was posted yet.
                    putExtra("power", viewModel.leftScaleFactor.value)
                })
        }

        buttonsLayout.deviceSettingTv.setOnClickListener {
            startActivity(Intent(requireActivity(), DeviceSettingActivity::class.java).apply {
                putExtra("model", viewModel.productModel)
            })
        }

        buttonsLayout.firmwareUpdateLayout.setOnClickListener {
            startActivity(Intent(requireActivity(), DfuActivity::class.java).apply {
                putExtra("model", viewModel.productModel)
            })
        }
    }

    /**
     * Zero adjust, power offset and firmware update require both sides to be Ready, while device
     * settings require only the left side. For example, with left Ready and right connecting, only
     * deviceSettingTv is clickable and shows its shadow.
     */
    private fun checkState() {
        val leftReady = viewModel.leftState.value == ProductState.Ready
        val rightReady = viewModel.rightState.value == ProductState.Ready
        val ready = leftReady && rightReady

        buttonsLayout.adjustZeroTv.isClickable = ready
        buttonsLayout.powerOffsetAdjustTv.isClickable = ready
        buttonsLayout.firmwareUpdateLayout.isClickable = ready
        buttonsLayout.deviceSettingTv.isClickable =
            viewModel.leftState.value == ProductState.Ready //仅支持左连接

        buttonsLayout.adjustZeroTv.setShadowHidden(!ready)
        buttonsLayout.powerOffsetAdjustTv.setShadowHidden(!ready)
        buttonsLayout.firmwareUpdateLayout.setShadowHidden(!ready)
        buttonsLayout.deviceSettingTv.setShadowHidden(!leftReady)
    }

    override fun initEvent() {
        super.initEvent()
        // Set before the observers below deliver values, so the info view draws in two-sided mode
        // from its first update.
        vb.deviceBasicInfoView.isDoubleSlide = true
        viewModel.leftState.observe(viewLifecycleOwner) {
            // Any state other than Ready counts as disconnected. The left readouts fall back to
            // "--" and the update dot is hidden, though a later hasNewFirmwareVersion emission can
            // show the dot again.
            val notConnected = it != ProductState.Ready
            if (notConnected) {
                vb.deviceBasicInfoView.resetLeft()
                detailLayout.powerTv.text = "--"
                detailLayout.rpmTv.text = "--"
                detailLayout.leftRightBalanceTv.text = "--"
                detailLayout.treadleBalanceTv.text = "--"
                detailLayout.torsionAvailabilityTv.text = "--"
                buttonsLayout.firmwareUpdateRedDot.visibility = View.GONE
            }
            // Only the left state grays the whole root; a right-side disconnect just resets the
            // right half of the info view.
            vb.root.setGray(!it.isReady)
            checkState()
        }
        viewModel.rightState.observe(viewLifecycleOwner) {
            val notConnected = it != ProductState.Ready
            if (notConnected) {
                vb.deviceBasicInfoView.resetRight()
            }
            checkState()
        }
        viewModel.leftRssi.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.leftRSSI = it
        }
        viewModel.rightRssi.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.rightRSSI = it
        }
        viewModel.leftBattery.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.leftBattery = it
        }
        viewModel.rightBattery.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.rightBattery = it
        }
        viewModel.leftFirmwareVersion.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.leftFirmware = it
            // postInvalidate schedules a redraw of the info view, so the new firmware text is
            // drawn.
            vb.deviceBasicInfoView.postInvalidate()
        }
        viewModel.rightFirmwareVersion.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.rightFirmware = it
            vb.deviceBasicInfoView.postInvalidate()
        }
        viewModel.leftScaleFactor.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.leftPowerOffset = it
        }
        viewModel.rightScaleFactor.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.rightPowerOffset = it
        }
        viewModel.hasNewFirmwareVersion.observe(viewLifecycleOwner) {
            buttonsLayout.firmwareUpdateRedDot.visibility =
                if (it) View.VISIBLE else View.GONE
        }
        viewModel.dlsUploadData.observe(viewLifecycleOwner) {
            detailLayout.powerTv.text = "${it.power}"
            // Integer halving gives the left share and 100 minus it gives the right. For example,
            // 120 gives "60/40", 101 gives "50/50" and null gives "0/100".
            detailLayout.leftRightBalanceTv.text =
                "${((it.leftRightBalance ?: 0) / 2)}/${(100) - ((it.leftRightBalance ?: 0) / 2)}"
            detailLayout.rpmTv.text = "${it.cadence}"
            detailLayout.treadleBalanceTv.text = "${it.leftCadenceSmooth}/${it.rightCadenceSmooth}"
            detailLayout.torsionAvailabilityTv.text =
                "${it.leftTorsionAvailability}/${it.rightTorsionAvailability}"
        }
    }
}
