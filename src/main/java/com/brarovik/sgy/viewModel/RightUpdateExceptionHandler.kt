/*
 * Coroutine exception handler that logs any uncaught failure with its stack trace, under the
 * DlsViewModel tag and the updateRightData message.
 */
package com.brarovik.sgy.viewModel

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal object RightUpdateExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("DlsViewModel", "updateRightData", exception)
    }
}
