/*
 * Unchecked network exception whose only constructor requires both a message and a cause.
 */
package com.brarovik.sgy.exceptions

class NetworkException : RuntimeException {
    constructor(message: String, cause: Throwable) : super(message, cause)
}
