/*
 * Shows one single-slide device's live status and ride readings, and opens its zero, power offset,
 * setting and firmware screens. The detail and button bindings are bound onto this fragment's root
 * in onCreateView, and initView and initEvent read them, so those two must run after it. initEvent
 * observes the activity-scoped DlsViewModel. Left-side state enables or grays the controls and
 * clears the readings. RSSI, battery, firmware and scale factor values feed the basic info view,
 * and upload data fills the detail text. Each launched screen gets the product model under
 * "model", and two of them also get the left scale factor under "power".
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
import com.brarovik.sgy.databinding.FragmentDlsSingleSlideBinding
import com.brarovik.sgy.databinding.LayoutDlsDetailBinding
import com.brarovik.sgy.databinding.LayoutDlsDetailButtonsBinding
import com.brarovik.sgy.extensions.setGray
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.viewModel.DlsViewModel

class DlsSingleSlideFragment :
    BaseFragment<FragmentDlsSingleSlideBinding>(FragmentDlsSingleSlideBinding::inflate) {

    // Shared with the host activity
    private val viewModel by viewModels<DlsViewModel>({ requireActivity() })

    /**
     * Both bindings are bound from vb.root in onCreateView, so reading either one before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var detailLayout: LayoutDlsDetailBinding
    private lateinit var buttonsLayout: LayoutDlsDetailButtonsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // apply runs only when super returns a non-null view, so a null view leaves both bindings
        // unset.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            detailLayout = LayoutDlsDetailBinding.bind(vb.root)
            buttonsLayout = LayoutDlsDetailButtonsBinding.bind(vb.root)
        }
    }

    override fun initView() {
        super.initView()
        // This fragment hides the double-slide info block in the shared detail layout.
        detailLayout.doubleSlideInfo.visibility = View.GONE
        buttonsLayout.adjustZeroTv.setOnClickListener {
            val intent = Intent(requireActivity(), AdjustZeroActivity::class.java)
            intent.putExtra("model", viewModel.productModel)
            startActivity(intent)
        }
        buttonsLayout.powerOffsetAdjustTv.setOnClickListener {
            val intent = Intent(requireActivity(), AdjustPowerOffsetActivity::class.java)
            intent.putExtra("model", viewModel.productModel)
            // "power" carries the current left scale factor, which is null if the LiveData has not
            // emitted yet.
            intent.putExtra("power", viewModel.leftScaleFactor.value)
            startActivity(intent)
        }
        buttonsLayout.deviceSettingTv.setOnClickListener {
            val intent = Intent(requireActivity(), DeviceSettingActivity::class.java)
            intent.putExtra("model", viewModel.productModel)
            intent.putExtra("power", viewModel.leftScaleFactor.value)
            startActivity(intent)
        }
        buttonsLayout.firmwareUpdateLayout.setOnClickListener {
            val intent = Intent(requireActivity(), DfuActivity::class.java)
            intent.putExtra("model", viewModel.productModel)
            startActivity(intent)
        }
    }

    override fun initEvent() {
        super.initEvent()
        // Single-slide mode is set on the info view before any of the observers below push values
        // into it.
        vb.deviceBasicInfoView.isDoubleSlide = false
        // Any state other than Ready resets the left side and shows "--" in all five readings.
        // Ready leaves them as they are until dlsUploadData fills them.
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
        // A non-Ready right state only resets the right side of the info view, because this layout
        // shows no right-only readings.
        viewModel.rightState.observe(viewLifecycleOwner) {
            if (it != ProductState.Ready) {
                vb.deviceBasicInfoView.resetRight()
            }
        }
        // This is a second observer on leftState, so both run on each change. Buttons are
        // clickable and show their shadow only when isReady is true, and otherwise the whole root
        // is grayed. The red dot is hidden on every state change and reappears only when
        // hasNewFirmwareVersion emits true again.
        viewModel.leftState.observe(viewLifecycleOwner) {
            buttonsLayout.firmwareUpdateRedDot.visibility = View.GONE
            buttonsLayout.adjustZeroTv.isClickable = it.isReady
            buttonsLayout.powerOffsetAdjustTv.isClickable = it.isReady
            buttonsLayout.firmwareUpdateLayout.isClickable = it.isReady
            buttonsLayout.deviceSettingTv.isClickable = it.isReady
            buttonsLayout.adjustZeroTv.setShadowHidden(!it.isReady)
            buttonsLayout.powerOffsetAdjustTv.setShadowHidden(!it.isReady)
            buttonsLayout.firmwareUpdateLayout.setShadowHidden(!it.isReady)
            buttonsLayout.deviceSettingTv.setShadowHidden(!it.isReady)
            vb.root.setGray(!it.isReady)
        }
        viewModel.leftRssi.observe(viewLifecycleOwner) { vb.deviceBasicInfoView.leftRSSI = it }
        viewModel.rightRssi.observe(viewLifecycleOwner) { vb.deviceBasicInfoView.rightRSSI = it }
        viewModel.leftBattery.observe(viewLifecycleOwner) { vb.deviceBasicInfoView.leftBattery = it }
        viewModel.rightBattery.observe(viewLifecycleOwner) { vb.deviceBasicInfoView.rightBattery = it }
        viewModel.leftFirmwareVersion.observe(viewLifecycleOwner) { vb.deviceBasicInfoView.leftFirmware = it }
        viewModel.rightFirmwareVersion.observe(viewLifecycleOwner) { vb.deviceBasicInfoView.rightFirmware = it }
        // The left and right scale factors are shown as the power offsets in the info view.
        viewModel.leftScaleFactor.observe(viewLifecycleOwner) { vb.deviceBasicInfoView.leftPowerOffset = it }
        viewModel.rightScaleFactor.observe(viewLifecycleOwner) { vb.deviceBasicInfoView.rightPowerOffset = it }
        viewModel.hasNewFirmwareVersion.observe(viewLifecycleOwner) {
            buttonsLayout.firmwareUpdateRedDot.visibility =
                if (it) View.VISIBLE else View.GONE
        }
        // Each upload overwrites the "--" placeholders. For example, leftCadenceSmooth 80 and
        // rightCadenceSmooth 75 show as "80/75".
        viewModel.dlsUploadData.observe(viewLifecycleOwner) {
            detailLayout.powerTv.text = "${it.power}"
            detailLayout.leftRightBalanceTv.text = "${it.leftRightBalance}"
            detailLayout.rpmTv.text = "${it.cadence}"
            detailLayout.treadleBalanceTv.text = "${it.leftCadenceSmooth}/${it.rightCadenceSmooth}"
            detailLayout.torsionAvailabilityTv.text =
                "${it.leftTorsionAvailability}/${it.rightTorsionAvailability}"
        }
    }

}
