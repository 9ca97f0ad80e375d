/*
 * Converts dp to pixels by the system density; Int results truncate, so 3 at density 1.5 gives 4.
 */
package com.brarovik.sgy.extensions

import android.content.res.Resources

/** dp to px with the screen density. */
val Float.dp get() = this * Resources.getSystem().displayMetrics.density

val Int.dp get() = toFloat().dp.toInt()

@JvmName("dpOf")
fun getDp(value: Int) = value.dp
