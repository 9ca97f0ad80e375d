/*
 * Collects address-value pairs and passes each pair's address and value to the activity's view
 * model update.
 */
package com.brarovik.sgy.activity

import kotlinx.coroutines.flow.FlowCollector

// 按地址更新列表中的数值
internal class HaxMainActivityUpdateCollector(
    private val activity: HaxMainActivity

) : FlowCollector<Pair<String, Int>> {
    override suspend fun emit(value: Pair<String, Int>) {
        activity.viewModel.update(value.first, value.second)
    }
}
