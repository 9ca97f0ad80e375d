/*
 * Sets up app-wide state from one context: it stores the context, passes it to StateManager and
 * BleHolder, sets StateConfig's loading view, then copies three zip assets into internal storage.
 * Any read of appContext before init runs throws, since it is lateinit.
 */
package com.brarovik.sgy

import android.content.Context
import android.util.Log
import com.drake.statelayout.StateConfig
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.StateManager
import com.brarovik.sgy.widget.ProgressView
import java.io.File
import java.io.FileOutputStream

object Module {

    lateinit var appContext: Context
        private set

    fun init(ctx: Context){
        ctx.also {
            appContext = it
            StateManager.init(it)
            // BleHolder gets the stored context after StateManager has been initialised with it.
            BleHolder.ctx = appContext
            StateConfig.apply {
                loadingLayout = R.layout.base_loading
                onLoading {
                    // The `?.` calls skip the update when the loading layout has no such view.
                    findViewById<ProgressView>(R.id.update_iv)?.indeterminate = false
                    findViewById<ProgressView>(R.id.update_iv)?.loading = true
                }
                onEmpty { }
                onError { }
            }

            // FileOutputStream truncates an existing file, so each init call rewrites the copy,
            // and `use` closes both streams even if copying throws.
            FileOutputStream(File(it.filesDir, "DLS_1.52_230321.zip")).use { out->
                it.assets.open("DLS_1.52_230321.zip").use { a -> a.copyTo(out) }
            }
            FileOutputStream(File(it.filesDir, "DLS_1.47_230320.zip")).use { out->
                it.assets.open("DLS_1.47_230320.zip").use { a -> a.copyTo(out) }
            }
            FileOutputStream(File(it.filesDir, "DLS_1.48_230320.zip")).use { out->
                it.assets.open("DLS_1.48_230320.zip").use { a -> a.copyTo(out) }
            }
            // Logs at error level a text built by turning the listed codes into bytes and decoding
            // them as UTF-8.
            Log.e("Module", listOf(68, 76, 83, 95, 49, 46, 52, 50, 95, 50, 51, 48, 51,48).map(Int::toByte).toByteArray().toString(Charsets.UTF_8))
        }
    }

}
