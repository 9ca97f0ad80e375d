package com.brarovik.sgy.viewModel

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class UpdateLeftDataExceptionHandler(key: CoroutineExceptionHandler.Key)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Only logs; the exception is not rethrown, so the failure ends here.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("DlsViewModel", "updateLeftData", exception)
    }
}
