/*
 * Bridges a PermissionX request result to a suspended coroutine, resuming it with whether every
 * requested permission was granted.
 */
package com.brarovik.sgy.activity

import com.permissionx.guolindev.callback.RequestCallback
import kotlin.coroutines.Continuation

internal class RequestPermissionCallback(private val continuation: Continuation<Boolean>) :
    RequestCallback {
    override fun onResult(
        allGranted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>,
    ) {
        // The granted and denied lists are ignored, and a second result would resume the
        // continuation twice, which is not allowed.
        continuation.resumeWith(Result.success(allGranted))
    }

}
