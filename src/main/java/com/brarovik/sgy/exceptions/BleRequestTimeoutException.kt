/*
 * Unchecked timeout exception exposing message and cause as overridden properties, cause optional.
 */
package com.brarovik.sgy.exceptions

class BleRequestTimeoutException(
    override val message: String,
    override val cause: Throwable? = null
) : RuntimeException()
