/*
 * Suspends until the right-hand product for a left product is known. An existing rightModel is
 * returned at once. Otherwise the scanner's current results are checked, and if none match, a scan
 * is started whose collector in scanRightDevice resumes the continuation.
 */
package com.brarovik.sgy.viewModel

import android.util.Log
import com.brarovik.sgy.ble.Scanner
import com.brarovik.sgy.model.ProductModel
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun CoroutineScope.ensureRightProductWait(
    leftProductModel: ProductModel,
    viewModel: DlsViewModel
): ProductModel {
    return suspendCancellableCoroutine { continuation ->
        if (leftProductModel.rightModel != null) {
            continuation.resume(leftProductModel.rightModel!!)
        } else {
            Log.e("DlsViewModel", "遍历扫描结果")
            // Every scan result is checked; any match counts
            var found = false
            // isRightDevice sits before the ||, so it is called for every result even after found
            // becomes true.
            Scanner.scanResults.value?.forEach { found = leftProductModel.isRightDevice(it) || found }
            if (found) {
                // The continuation is resumed only inside let, so this path needs rightModel to be
                // non-null after the pass over the results.
                leftProductModel.rightModel?.let {
                    viewModel.ensureRightProductUpdate(leftProductModel, it)
                    continuation.resume(it)
                }
            } else {
                Log.e("DlsViewModel", "扫描右边设备")
                // The Ref box lets the async job get its own Job, which scanRightDevice cancels
                // once a match is seen. The box is filled as soon as async returns.
                val findJob = Ref.ObjectRef<Job?>()
                findJob.element = async {
                    scanRightDevice(leftProductModel, viewModel, findJob, continuation)
                }
                Scanner.continued()
                Scanner.start()

            }
        }
    }
}
