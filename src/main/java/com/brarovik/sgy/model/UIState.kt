/*
 * Represents UI state: Loading and Fail carry no data, and only Success carries a payload, which
 * may be null.
 */
package com.brarovik.sgy.model

sealed class UIState<T : Any?>(open val data: T?) {
    object Loading : UIState<Unit>(null)
    data class Fail(val throwable: Throwable? = null,val msgRes: Int? = null) : UIState<Unit>(null)
    data class Success<T : Any?>(override val data: T?) : UIState<T>(data)
}
