/*
 * Exposes a supplied coroutine context as a scope, so coroutines launched from it run within that
 * context.
 */
package com.brarovik.sgy.scope

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class ViewCoroutineScope(context: CoroutineContext) : CoroutineScope {
    override val coroutineContext: CoroutineContext = context
}
