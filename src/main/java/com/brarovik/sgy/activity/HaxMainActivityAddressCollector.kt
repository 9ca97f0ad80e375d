/*
 * Collects Int values from a flow and passes each one to the activity's view model update,
 * together with this product's fixed address.
 */
package com.brarovik.sgy.activity

import com.brarovik.sgy.model.ProductModel

import kotlinx.coroutines.flow.FlowCollector

internal class HaxMainActivityAddressCollector(
    private val activity: HaxMainActivity,
    private val product : ProductModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        activity.viewModel.update(product.address, value)
    }
}
