/*
 * Function object whose invocation does nothing, usable wherever an empty callback is needed.
 */
package com.brarovik.sgy.activity

internal object OnOptionsItemSelectedAction : () -> Unit {
    override fun invoke() {

    }
}
