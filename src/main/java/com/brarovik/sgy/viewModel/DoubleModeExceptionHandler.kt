/*
 * Acts as a coroutine context element that catches uncaught failures, prints their stack trace,
 * and then posts false to the view model's isFoundOtherDevice.
 */
package com.brarovik.sgy.viewModel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key becomes this element's context key, and its type is CoroutineExceptionHandler.Key, so
 * coroutines use this element as their exception handler.
 */
class DoubleModeExceptionHandler(key: CoroutineExceptionHandler.Key,
                                 val viewModel: PedalViewModel,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.isFoundOtherDevice.postValue(false)
    }
}
