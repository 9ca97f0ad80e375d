/*
 * Holds a private singleton no-argument function whose body does nothing.
 */
package com.brarovik.sgy.activity

private object HaxMainActivityHandleOldDeviceLambda : () -> Unit by {}
