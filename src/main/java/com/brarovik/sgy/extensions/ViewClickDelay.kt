/*
 * Holds shared mutable values: an interval of 500, the last click time and a hash.
 */
package com.brarovik.sgy.extensions

internal object ViewClickDelay {
    var SPACE_TIME: Long = 500
    var lastClickTime: Long = 0
    var hash: Int = 0
}
