/*
 * Coroutine exception handler that prints any uncaught failure and reports it to the view model as
 * a failed download, whatever the exception's real source.
 */
package com.brarovik.sgy.viewModel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import zlc.season.downloadx.State

class FallbackExceptionHandler(private val viewModel: DfuViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    /**
     * As a context element, this only receives exceptions that escaped their coroutine uncaught.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.dfuProcessState.postValue(DfuViewModel.DfuProcessState.Download(State.Failed()))
    }

}
