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
    : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    /**
     * Only logs the failure; nothing is rethrown or posted, so observers keep their last values.
     */
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        Log.e("DlsViewModel", "updateLeftData", throwable)
    }
}
