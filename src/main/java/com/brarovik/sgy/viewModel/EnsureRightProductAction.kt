/*
 * Starts the right-pedal scan as an async child of the receiver scope and stores its Job in
 * findJob, which ensureRightProductScan also receives along with the continuation awaiting a
 * ProductModel.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.model.ProductModel

import kotlin.coroutines.Continuation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

import kotlin.jvm.internal.Ref

internal fun CoroutineScope.ensureRightProductAction(
    leftProductModel: ProductModel,
    findJob: Ref.ObjectRef<Job?>,
    continuation: Continuation<ProductModel>,
    viewModel: PedalViewModel,
) {
    // Storing the Deferred in the shared ref makes the running scan reachable, for example to
    // cancel it, through findJob.
    findJob.element = async {
        viewModel.ensureRightProductScan(leftProductModel, findJob, continuation)
    }
}
