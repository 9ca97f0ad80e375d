package com.brarovik.sgy.fragment.dfu

import androidx.fragment.app.viewModels
import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.FragmentDfuSuccessBinding
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.viewModel.DfuViewModel

class DfuSuccessFragment : BaseFragment<FragmentDfuSuccessBinding>(FragmentDfuSuccessBinding::inflate) {

    // Shared with the hosting activity
    private val viewModel: DfuViewModel by viewModels({ requireActivity() })


    override fun initEvent() {
        super.initEvent()
        viewModel.leftFirmware.observe(viewLifecycleOwner) {
            vb.version.text = if (viewModel.isDoubleSlide) "${getString(R.string.current_version)} L$it-R${viewModel.rightFirmware.value}"
            else "${getString(R.string.current_version)} $it"
        }
        viewModel.rightFirmware.observe(viewLifecycleOwner) {
            // Both versions; whichever side arrives last writes the line, so an unset side prints
            // as "null" only until it arrives.
            vb.version.text = "${getString(R.string.current_version)} L${viewModel.leftFirmware.value}-R$it"
        }
        vb.sureBtn.setOnClickListener {
            // Goes through the dispatcher so registered back callbacks handle leaving.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

}
