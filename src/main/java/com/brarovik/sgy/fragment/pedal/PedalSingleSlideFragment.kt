/*
 * Shows one pedal's live status and gives entry points to zero calibration, power-offset
 * adjustment and firmware update. It shares an activity-scoped PedalViewModel and turns its
 * LiveData into views: device info, detail readouts and the enabled state of the three action
 * buttons. onCreateView must bind detailLayout from the root view before initView or initEvent
 * touch it, because the property is lateinit. initView hides the double-slide section and wires
 * the buttons to start activities, passing the product model. initEvent adds the observers, and
 * each one writes the latest value straight into the views.
 */
package com.brarovik.sgy.fragment.pedal

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.brarovik.sgy.activity.AdjustPowerOffsetActivity
import com.brarovik.sgy.activity.AdjustZeroActivity
import com.brarovik.sgy.activity.DfuActivity
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.databinding.FragmentPedalSingleSlideBinding
import com.brarovik.sgy.databinding.LayoutDlsDetailBinding
import com.brarovik.sgy.extensions.setGray
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.viewModel.PedalViewModel

class PedalSingleSlideFragment : BaseFragment<FragmentPedalSingleSlideBinding>(FragmentPedalSingleSlideBinding::inflate) {

    /**
     * Scoped to the activity, so this fragment reads the same instance the activity and its other
     * fragments use.
     */
    private val viewModel: PedalViewModel by viewModels(ownerProducer = { requireActivity() })
    private lateinit var detailLayout: LayoutDlsDetailBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // detailLayout is assigned only when the base class returns a view; if it returns null,
        // any later access throws UninitializedPropertyAccessException.
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            // The detail views are part of the fragment's root layout
            detailLayout = LayoutDlsDetailBinding.bind(vb.root)
        }
    }

    override fun initView() {
        super.initView()

        // This screen serves one pedal, so the double-slide info block stays hidden.
        detailLayout.doubleSlideInfo.visibility = View.GONE

        vb.adjustZeroTv.setOnClickListener {
            val intent = Intent(requireActivity(), AdjustZeroActivity::class.java)
            intent.putExtra("model", viewModel.productModel)
            startActivity(intent)
        }

        vb.powerOffsetAdjustTv.setOnClickListener {
            val intent = Intent(requireActivity(), AdjustPowerOffsetActivity::class.java)
            intent.putExtra("model", viewModel.productModel)
            // Sends whatever leftScaleFactor last held, which is null if it has not emitted yet.
            intent.putExtra("power", viewModel.leftScaleFactor.value)
            startActivity(intent)
        }
        vb.firmwareUpdateLayout.setOnClickListener {
            val intent = Intent(requireActivity(), DfuActivity::class.java)
            intent.putExtra("model", viewModel.productModel)
            startActivity(intent)
        }

    }

    override fun initEvent() {
        super.initEvent()

        // Tells the info view it shows one side.
        vb.deviceBasicInfoView.isDoubleSlide = false

        // Any state other than Ready clears the left side and puts "--" in every detail readout,
        // so stale figures are not left on screen.
        viewModel.leftState.observe(viewLifecycleOwner) {
            if (it != ProductState.Ready) {
                vb.deviceBasicInfoView.resetLeft()

                detailLayout.powerTv.text = "--"
                detailLayout.rpmTv.text = "--"
                detailLayout.leftRightBalanceTv.text = "--"
                detailLayout.treadleBalanceTv.text = "--"
                detailLayout.torsionAvailabilityTv.text = "--"
            }
        }
        // A right side that is not Ready only resets the right half of the info view; the detail
        // readouts are untouched.
        viewModel.rightState.observe(viewLifecycleOwner) {
            if (it != ProductState.Ready) {
                vb.deviceBasicInfoView.resetRight()
            }
        }

        // A second observer on leftState; both run on each change. Only the left pedal's readiness
        // decides whether the action buttons can be used.
        viewModel.leftState.observe(viewLifecycleOwner) {
            val ready = it.isReady
            vb.adjustZeroTv.isClickable = ready
            vb.powerOffsetAdjustTv.isClickable = ready
            vb.firmwareUpdateLayout.isClickable = ready


            vb.adjustZeroTv.setShadowHidden(!ready)
            vb.powerOffsetAdjustTv.setShadowHidden(!ready)
            vb.firmwareUpdateLayout.setShadowHidden(!ready)
            // Greys the whole root, detail readouts included, while not ready.
            vb.root.setGray(!ready)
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
        }
        viewModel.rightFirmwareVersion.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.rightFirmware = it
        }
        viewModel.leftScaleFactor.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.leftPowerOffset = it
        }
        viewModel.rightScaleFactor.observe(viewLifecycleOwner) {
            vb.deviceBasicInfoView.rightPowerOffset = it
        }

        viewModel.hasNewFirmwareVersion.observe(viewLifecycleOwner) {
            vb.firmwareUpdateRedDot.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Each upload overwrites the "--" placeholders. Paired fields show left/right, for example
        // left smoothness 45 and right 47 display as "45/47".
        viewModel.dlsUploadData.observe(viewLifecycleOwner) {
            detailLayout.powerTv.text = "${it.power}"
            detailLayout.leftRightBalanceTv.text = "${it.leftRightBalance}"
            detailLayout.rpmTv.text = "${it.cadence}"
            detailLayout.treadleBalanceTv.text =
                "${it.leftCadenceSmooth}/${it.rightCadenceSmooth}"
            detailLayout.torsionAvailabilityTv.text =
                "${it.leftTorsionAvailability}/${it.rightTorsionAvailability}"
        }
    }
}
