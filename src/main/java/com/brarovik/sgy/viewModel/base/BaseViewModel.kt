/*
 * Base ViewModel exposing a unit UI state stream and a timeout stream. Coroutines feed the timeout
 * stream when launched with the shared exception handler.
 */
package com.brarovik.sgy.viewModel.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.brarovik.sgy.exceptions.BleRequestTimeoutException
import com.brarovik.sgy.model.UIState

import kotlinx.coroutines.CoroutineExceptionHandler

open class BaseViewModel : ViewModel() {
    val _uiState: MutableLiveData<UIState<Unit>> = MutableLiveData()

    val uiState: LiveData<UIState<Unit>>
        get() = _uiState

    val onTimeout = MutableLiveData<Throwable>()

    /**
     * Only BleRequestTimeoutException is forwarded; any other exception that reaches this handler
     * is dropped.
     */
    protected val timeoutCoroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        when (exception) {
            is BleRequestTimeoutException -> {
                // postValue lets this run from any coroutine thread.
                onTimeout.postValue(exception)
            }
        }
    }
}
