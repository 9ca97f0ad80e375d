/*
 * Shows the result of a zero adjustment from records held in an activity-scoped view model. Both
 * record lists are observed, and any change redraws the current and previous results through
 * check. In double-slide mode a result appears only when both sides have an entry. Otherwise only
 * the left list is used. Tapping record posts the Record page state.
 */
package com.brarovik.sgy.fragment.adjustZero

import androidx.fragment.app.viewModels
import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.FragmentAdjustZeroSuccessBinding
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.viewModel.AdjustZeroViewModel

class AdjustZeroSuccessFragment :
    BaseFragment<FragmentAdjustZeroSuccessBinding>(FragmentAdjustZeroSuccessBinding::inflate) {

    /**
     * Scoped to the activity, so the records and page state are shared with anything else using
     * that activity's instance.
     */
    private val viewModel by viewModels<AdjustZeroViewModel>({ requireActivity() })

    override fun initEvent() {
        super.initEvent()
        // A change to either list redraws everything, because check always reads both lists.
        viewModel.leftRecords.observe(viewLifecycleOwner) {
            check()
        }

        viewModel.rightRecords.observe(viewLifecycleOwner) {
            check()
        }

        vb.record.setOnClickListener {
            viewModel.pageState.postValue(AdjustZeroViewModel.PageState.Record)
        }
    }

    fun check() {
        // A list that was never set counts as empty, so the text views keep their earlier text.
        val left = viewModel.leftRecords.value ?: emptyList()
        val right = viewModel.rightRecords.value ?: emptyList()

        if (viewModel.isDoubleSlide) {
            // Index 0 holds the current result and index 1 the previous one. For example, left
            // [120, 98] with right [130] shows L120-R130, but the old result stays unchanged.
            if (left.isNotEmpty() && right.isNotEmpty()) {
                vb.tvResult.text =
                    getString(R.string.current_result) + "\t\rL" + translate(
                        left.first().zeroPoint
                    ) + "-R" + translate(right.first().zeroPoint)
            }
            if (left.size > 1 && right.size > 1) {
                vb.tvOldResult.text =
                    getString(R.string.last_result) + "\t\rL" + translate(
                        left[1].zeroPoint
                    ) + "-R" + translate(right[1].zeroPoint)
            }
        } else {
            if (left.isNotEmpty()) {
                left.firstOrNull()?.let {
                    vb.tvResult.text =
                        getString(R.string.current_result) + "\t\r" + translate(
                            it.zeroPoint
                        )
                }
            }
            if (left.size > 1) {
                vb.tvOldResult.text =
                    getString(R.string.last_result) + "\t\r" + translate(
                        left[1].zeroPoint
                    )
            }
        }
    }

    // Zero-point values at the top of the 16-bit range stand for failure reasons
    fun translate(code: Int): String {
        // For example, 65534 shows the charging failure text, while 300 shows "300".
        return when (code) {
            65533 -> getString(R.string.adjust_zero_fail_no_vertical)
            65534 -> getString(R.string.adjust_zero_fail_charging)
            65535 -> getString(R.string.check_fail)
            else -> code.toString()
        }
    }
}
