/*
 * Watches scan results until the left product yields a right partner, then cancels the find job
 * and resumes the waiting caller with that model.
 */
package com.brarovik.sgy.viewModel

import android.util.Log

import com.brarovik.sgy.ble.Scanner
import com.brarovik.sgy.model.ProductModel

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

internal suspend fun PedalViewModel.ensureRightProductScan(
    leftProductModel: ProductModel,
    findJob: Ref.ObjectRef<Job?>,
    continuation: Continuation<ProductModel>
): Nothing = Scanner.scanResult.collect {
    Log.e("DlsViewModel", "扫描右边设备:$it")
    // Null results are skipped; rightModel is read right after this call.
    leftProductModel.isRightDevice(it ?: return@collect)
    val rightModel = leftProductModel.rightModel
    if (rightModel != null) {
        findJob.element?.cancel()
        continuation.resume(rightModel)
    }
}
