/*
 * Declares a private singleton function that takes no arguments and does nothing.
 */
package com.brarovik.sgy.activity

private object HaxMainActivityCoroutineLambda2 : () -> Unit by {}
