/*
 * Suspends while collecting the DLS service's upload data flow, passing each model to
 * DlsUploadCollector until the flow completes or the coroutine is cancelled.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.viewModel.base.BasePedalViewModel

internal suspend fun BasePedalViewModel.PedalManagerScope.collectUploadData(viewModel: PedalViewModel) {
    manager.dlsServiceV10
        .uploadData
        .collect(DlsUploadCollector(viewModel))
}
