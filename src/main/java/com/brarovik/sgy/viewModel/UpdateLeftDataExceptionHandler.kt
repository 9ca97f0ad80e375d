/*
 * A coroutine exception handler for the left-side data work, registered under the key its caller
 * passes in.
 */
package com.brarovik.sgy.viewModel

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 获取左侧数据的异常回调
 * @param key [CoroutineExceptionHandler.Key]
 */
class UpdateLeftDataExceptionHandler(key: CoroutineExceptionHandler.Key)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The failure is only logged, not rethrown.
        Log.e("DlsViewModel", "updateLeftData", exception)
    }
}
