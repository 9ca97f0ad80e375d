/*
 * Logs each exception from the coroutines it is installed in under tag "DlsViewModel" with message
 * "updateRightData", then does nothing more.
 */
package com.brarovik.sgy.viewModel

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class RightDataExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e(
            "DlsViewModel",
            "updateRightData", exception
        )
    }
}
