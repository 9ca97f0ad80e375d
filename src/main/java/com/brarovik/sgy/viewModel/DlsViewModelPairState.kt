/*
 * Posts each pair state emitted by the V10 service's flow into the pairState holder. If collection
 * ends with an exception, it reports Disconnected instead.
 */
package com.brarovik.sgy.viewModel

import android.util.Log
import com.brarovik.sgy.ble.data.PairState
import com.brarovik.sgy.viewModel.base.BleStateViewModel

suspend fun DlsViewModel.checkPairState(
    scope: BleStateViewModel.BasicManagerScope
) = kotlin.runCatching {
    scope.manager.dlsServiceV10.pairState.collect {
        Log.e("DlsViewModel", "PairState:${it.state}")
        pairState.postValue(it.state)
        when (it.state) {
            PairState.Scanning -> Unit
            PairState.StartScan -> Unit
            PairState.Paired -> Unit
            PairState.PairSuccess -> Unit
            PairState.Disconnected -> Unit
            else -> Unit
        }
    }
}.onFailure {
    // runCatching also catches CancellationException, so cancelling the collecting coroutine lands
    // here and reports Disconnected.
    pairState.postValue(PairState.Disconnected)
}
