/*
 * Posts each upload-data model from the collected flow to the view model's dlsUploadData, without
 * filtering or changing it.
 */
package com.brarovik.sgy.viewModel

import com.brarovik.sgy.ble.model.DLSUploadDataModel_1_0

import kotlinx.coroutines.flow.FlowCollector

internal class UpdateLeftUploadCollector(private val viewModel: DlsViewModel) : FlowCollector<DLSUploadDataModel_1_0> {
    override suspend fun emit(value: DLSUploadDataModel_1_0) {
        viewModel.dlsUploadData.postValue(value)
    }
}
