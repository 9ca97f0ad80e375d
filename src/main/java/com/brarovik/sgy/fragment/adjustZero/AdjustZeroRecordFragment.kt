/*
 * Shows zero-adjustment records as a list, with one row per left record paired by index with the
 * right record. Whenever either record list in the activity-scoped view model changes, the rows
 * are rebuilt from both current values. Each row shows the time, a result text from translate and
 * a success or fail state from isSuccess. In double-slide mode both sides must succeed.
 */
package com.brarovik.sgy.fragment.adjustZero

import androidx.fragment.app.viewModels
import com.brarovik.sgy.R
import com.brarovik.sgy.ble.model.AdjustZeroRecordModel
import com.brarovik.sgy.databinding.FragmentAdjustZeroRecordBinding
import com.brarovik.sgy.databinding.ItemAdjustZeroRecordBinding
import com.brarovik.sgy.fragment.BaseFragment
import com.brarovik.sgy.viewModel.AdjustZeroViewModel
import zlc.season.yasha.YashaDataSource
import zlc.season.yasha.YashaItem
import zlc.season.yasha.linear
import zlc.season.yasha.renderBindingItem

class AdjustZeroRecordFragment : BaseFragment<FragmentAdjustZeroRecordBinding>(FragmentAdjustZeroRecordBinding::inflate) {

    /**
     * Scoped to the activity, so the record lists come from the activity's view model instance
     * rather than one owned by this fragment.
     */
    private val viewModel by viewModels<AdjustZeroViewModel>({ requireActivity() })

    private val dataSource = YashaDataSource()

    override fun initView() {
        super.initView()
        vb.recyclerView.linear(dataSource) {
            renderBindingItem<Item, ItemAdjustZeroRecordBinding> {
                onBind {
                    itemBinding.date.text = data.left.time
                    if (viewModel.isDoubleSlide) {
                        // A missing right record passes null, which isSuccess treats as failure,
                        // so the row shows fail.
                        if (isSuccess(data.left.zeroPoint) && isSuccess(data.right?.zeroPoint)) {
                            itemBinding.state.text = getString(R.string.check_success)
                        } else {
                            itemBinding.state.text = getString(R.string.check_fail)
                        }
                        itemBinding.result.text =
                            getString(R.string.check_result) + ":" + "L" + translate(data.left.zeroPoint) + "-R" + translate(data.right?.zeroPoint)
                    } else {
                        // Single-slide rows ignore the right record entirely.
                        itemBinding.result.text =
                            getString(R.string.check_result) + ":" + translate(data.left.zeroPoint)
                        itemBinding.state.text =
                            getString(if (isSuccess(data.left.zeroPoint)) R.string.check_success else R.string.check_fail)
                    }
                }
            }
        }
        viewModel.leftRecords.observe(viewLifecycleOwner) {
            // Clearing first keeps each update from appending a second copy of every row.
            dataSource.clearItem(true)
            val left = viewModel.leftRecords.value ?: emptyList()
            val right = viewModel.rightRecords.value ?: emptyList()
            val items = mutableListOf<Item>()
            // Rows follow the left list's length. With 3 left and 2 right records, the third row
            // gets a null right, and extra right records are dropped.
            for (i in left.indices) {
                items.add(Item(left[i], right.getOrNull(i)))
            }
            dataSource.addItems(items)
        }
        // This is the same rebuild as above, so a change to either list refreshes the pairing.
        viewModel.rightRecords.observe(viewLifecycleOwner) {
            dataSource.clearItem(true)
            val left = viewModel.leftRecords.value ?: emptyList()
            val right = viewModel.rightRecords.value ?: emptyList()
            val items = mutableListOf<Item>()
            for (i in left.indices) {
                items.add(Item(left[i], right.getOrNull(i)))
            }
            dataSource.addItems(items)
        }
    }

    data class Item(val left: AdjustZeroRecordModel.Record, val right: AdjustZeroRecordModel.Record?) : YashaItem

    // 0xFFFF: no result, 0xFFFE: failed while charging, 0xFFFD: failed because not vertical
    fun translate(zeroPoint: Int?): String {
        return when (zeroPoint) {
            // Any value other than the listed status codes is shown as its number.
            null, 0xFFFF -> "--"
            0xFFFE -> getString(R.string.adjust_zero_fail_charging)
            0xFFFD -> getString(R.string.adjust_zero_fail_no_vertical)
            else -> zeroPoint.toString()
        }
    }

    fun isSuccess(zeroPoint: Int?): Boolean {
        // Success means non-null and none of the three status codes, so 0 counts as success.
        return zeroPoint != 0xFFFF && zeroPoint != 0xFFFE && zeroPoint != 0xFFFD && zeroPoint != null
    }
}
