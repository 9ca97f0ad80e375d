/*
 * Wraps an upstream flow of upload models so that each collection goes through ListenCollector,
 * which forwards every emitted model unchanged to the caller's collector.
 */
package com.brarovik.sgy.ble.service

import com.brarovik.sgy.ble.model.DLSUploadDataModel_1_0

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UploadDataFlow(private val upstream: Flow<DLSUploadDataModel_1_0>) : Flow<DLSUploadDataModel_1_0> {

    override suspend fun collect(collector: FlowCollector<DLSUploadDataModel_1_0>) = upstream.collect(ListenCollector(collector))
}

/** Hands each model on to the downstream collector. */
internal class ListenCollector<T>(collector: FlowCollector<T>) : FlowCollector<T> by collector
