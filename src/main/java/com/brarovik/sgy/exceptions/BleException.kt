/*
 * Unchecked exception whose only constructor requires both a message and a cause.
 */
package com.brarovik.sgy.exceptions

class BleException : RuntimeException {
    constructor(message: String, cause: Throwable) : super(message, cause)
}
