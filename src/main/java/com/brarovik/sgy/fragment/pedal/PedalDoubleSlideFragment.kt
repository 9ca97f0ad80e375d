/*
 * Shows the status and live readings of a two-sided pedal pair held in a PedalViewModel, and opens
 * the zero, power offset and firmware update screens. onCreateView binds a detail panel over the
 * fragment's root, initView wires the three click handlers, and initEvent subscribes to LiveData
 * for both sides. The left side's state both blanks the readings and decides whether the action
 * controls are usable. The right side's state only resets the right half of the basic info view.
 */
package com.brarovik.sgy.fragment.pedal

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.brarovik.sgy.activity.AdjustPowerOffsetActivity
import com.brarovik.sgy.activity.AdjustZeroActivity
import com.brarovik.sgy.activity.DfuActivity
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.databinding.FragmentPedalDoubleSlideBinding
import com.brarovik.sgy.databinding.LayoutDlsDetailBinding
import com.brarovik.sgy.extensions.setGray
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.viewModel.PedalViewModel

class PedalDoubleSlideFragment : BaseFragment<FragmentPedalDoubleSlideBinding>(FragmentPedalDoubleSlideBinding::inflate) {
    /**
     * Scoped to the hosting activity, so every fragment of that activity shares this one view
     * model instance.
     */
    private val viewModel: PedalViewModel by viewModels({requireActivity()})

    /**
     * Assigned in onCreateView, so touching it before the view exists throws.
     */
    private lateinit var detailLayout: LayoutDlsDetailBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            // The detail views are looked up inside the fragment's own root rather than inflated
            // separately, so both bindings point at the same view tree.
            detailLayout = LayoutDlsDetailBinding.bind(vb.root)
        }
    }

    override fun initView() {
        super.initView()
        vb.adjustZeroTv.setOnClickListener {
            val intent = Intent(requireActivity(), AdjustZeroActivity::class.java)
            intent.putExtra("model", viewModel.productModel)
            startActivity(intent)
        }
        vb.powerOffsetAdjustTv.setOnClickListener {
            val intent = Intent(requireActivity(), AdjustPowerOffsetActivity::class.java)
            intent.putExtra("model", viewModel.productModel)
            // Only the left side's scale factor is sent, and it is null if that LiveData has not
            // been set yet.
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
        // Marks the info view as two-sided before the observers below push left and right values
        // into it.
        vb.deviceBasicInfoView.isDoubleSlide = true
        viewModel.leftState.observe(viewLifecycleOwner) {
            // Any state other than Ready clears the left info and puts "--" in all five readings,
            // so old numbers do not stay on screen.
            if (it != ProductState.Ready) {
                vb.deviceBasicInfoView.resetLeft()
                detailLayout.powerTv.text = "--"
                detailLayout.rpmTv.text = "--"
                detailLayout.leftRightBalanceTv.text = "--"
                detailLayout.treadleBalanceTv.text = "--"
                detailLayout.torsionAvailabilityTv.text = "--"
            }
        }
        viewModel.rightState.observe(viewLifecycleOwner) {
            if (it != ProductState.Ready) {
                vb.deviceBasicInfoView.resetRight()
            }
        }

        // A second observer on leftState, and both run on each change. Only the left side decides
        // whether the three controls take clicks, keep their shadow and whether the root is
        // grayed.
        viewModel.leftState.observe(viewLifecycleOwner) {
            val enabled = it.isReady
            vb.adjustZeroTv.isClickable = enabled
            vb.powerOffsetAdjustTv.isClickable = enabled
            vb.firmwareUpdateLayout.isClickable = enabled
            vb.adjustZeroTv.setShadowHidden(!enabled)
            vb.powerOffsetAdjustTv.setShadowHidden(!enabled)
            vb.firmwareUpdateLayout.setShadowHidden(!enabled)
            vb.root.setGray(!enabled)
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
            vb.firmwareUpdateRedDot.isVisible = it
        }

        // Each upload overwrites all five readings, including any "--" set above. The pair fields
        // are joined with a slash: leftCadenceSmooth 12 and rightCadenceSmooth 15 give "12/15".
        viewModel.dlsUploadData.observe(viewLifecycleOwner) {
            detailLayout.powerTv.text = it.power.toString()
            detailLayout.leftRightBalanceTv.text = it.leftRightBalance.toString()
            detailLayout.rpmTv.text = it.cadence.toString()
            detailLayout.treadleBalanceTv.text = "${it.leftCadenceSmooth}/${it.rightCadenceSmooth}"
            detailLayout.torsionAvailabilityTv.text = "${it.leftTorsionAvailability}/${it.rightTorsionAvailability}"
        }
    }
}
