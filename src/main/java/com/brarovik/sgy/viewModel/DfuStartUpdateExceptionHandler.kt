/*
 * Handles uncaught coroutine exceptions by printing the stack trace and reporting a failed
 * download state to the DFU view model.
 */
package com.brarovik.sgy.viewModel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import zlc.season.downloadx.State

class DfuStartUpdateExceptionHandler(
    private val model: DfuViewModel
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        // Every exception is reported the same way, as a Download state holding State.Failed,
        // whatever step threw it.
        model.dfuProcessState.postValue(DfuViewModel.DfuProcessState.Download(State.Failed()))
    }
}
