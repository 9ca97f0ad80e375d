package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.data.Packet
import com.brarovik.sgy.ble.model.DLSUploadDataModel_1_0

import kotlinx.coroutines.flow.FlowCollector

/** Parses each packet into an upload data model and passes it downstream. */
class UploadDataCollector(
    private val collector: FlowCollector<Any>
) : FlowCollector<Packet> {

    override suspend fun emit(value: Packet) {
        // Each packet gets a new model instance, so downstream may keep earlier models.
        val model = DLSUploadDataModel_1_0::class.java.newInstance().apply {
            handle(value)
        }
        collector.emit(model)
    }

}
