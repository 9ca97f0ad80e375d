/*
 * Handles a product by first asking the activity to disconnect it, then calling the view model's
 * delete with it.
 */
package com.brarovik.sgy.activity

import com.brarovik.sgy.model.ProductModel

internal class HaxMainActivityItemDelete(
    private val activity: HaxMainActivity
) : (ProductModel) -> Unit {
    override fun invoke(product: ProductModel) {
        activity.disconnect(product)
        activity.viewModel.delete(product)
    }
}
