/*
 * Passes a selected product straight to the activity's click handler, without any connection
 * check.
 */
package com.brarovik.sgy.activity

import com.brarovik.sgy.model.ProductModel

internal class HaxMainActivityItemSelect(
    private val activity: HaxMainActivity
) : (ProductModel) -> Unit {
    override fun invoke(product: ProductModel) {
        activity.handleClickItem(product)
    }
}
