/*
 * Collects the scanner's single-result flow and passes each non-null result to isRightDevice. Once
 * rightModel is set, it cancels its own job, updates the view model and resumes the waiting caller
 * with that model.
 */
package com.brarovik.sgy.viewModel

import android.util.Log
import com.brarovik.sgy.ble.Scanner
import com.brarovik.sgy.model.ProductModel
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

suspend fun scanRightDevice(
    leftProductModel: ProductModel,
    viewModel: DlsViewModel,
    findJob: Ref.ObjectRef<Job?>,
    continuation: CancellableContinuation<ProductModel>
) {
    Scanner.scanResult.collect {
        Log.e("DlsViewModel", "扫描右边设备:$it")
        // A null result returns from this lambda only, so collection goes on with the next value.
        leftProductModel.isRightDevice(it ?: return@collect)
        leftProductModel.rightModel?.let {
            // Cancellation is cooperative, so the two lines below still run before the collection
            // stops.
            findJob.element?.cancel()
            viewModel.ensureRightProductUpdate(leftProductModel, it)
            continuation.resume(it)
        }
    }
}
