/*
 * Forwards each DLS upload model from the upload flow into the view model's dlsUploadData live
 * data.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.model.DLSUploadDataModel_1_0

import kotlinx.coroutines.flow.FlowCollector

internal class DlsUploadCollector(
    private val viewModel: PedalViewModel,
) : FlowCollector<DLSUploadDataModel_1_0> {
    /**
     * postValue lets this run on a background coroutine; several values posted before the main
     * thread runs may reach observers only as the latest one.
     */
    override suspend fun emit(value: DLSUploadDataModel_1_0) {
        viewModel.dlsUploadData.postValue(value)
    }
}
