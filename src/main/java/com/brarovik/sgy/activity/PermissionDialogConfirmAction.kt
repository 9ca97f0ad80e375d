/*
 * Resumes the waiting coroutine with true when the confirm action runs, so it may run at most
 * once.
 */
package com.brarovik.sgy.activity

import kotlin.coroutines.Continuation

internal class PermissionDialogConfirmAction(private val continuation: Continuation<Boolean>) :
    () -> Unit {
    override fun invoke() {
        continuation.resumeWith(Result.success(true))
    }
}
