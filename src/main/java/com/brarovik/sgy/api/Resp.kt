/*
 * Wraps an API payload with a code and message; code "0" means success.
 */
package com.brarovik.sgy.api

class Resp<T>(
    val data: T,
    val code: String?,
    val msg: String?
) {
    val isSuccess: Boolean
        get() = code == "0"
}
