/*
 * Invoking cancels the Deferred currently held in the shared reference, or does nothing while it
 * is still null.
 */
package com.brarovik.sgy.ble.service

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Deferred

class CancelDeferred(
    private val defer: Ref.ObjectRef<Deferred<*>>
) : () -> Unit {
    override fun invoke() {
        defer.element?.cancel()
    }
}
