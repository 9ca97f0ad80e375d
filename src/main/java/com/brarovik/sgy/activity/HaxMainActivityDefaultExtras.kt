/*
 * Supplies ViewModel creation extras as a function object: a given producer's extras win,
 * otherwise the activity's default extras are used.
 */
package com.brarovik.sgy.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class HaxMainActivityDefaultExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
