/*
 * Initializes the BLE manager singleton with the application context, then Module, once per
 * process start.
 */
package com.brarovik.sgy

import android.app.Application
import com.clj.fastble.BleManager

/**
 * The app's start: sets up the modules before the launcher screen opens.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        BleManager.getInstance().init(this)
        Module.init(this)
    }
}
