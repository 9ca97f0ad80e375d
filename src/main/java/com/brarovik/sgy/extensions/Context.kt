/*
 * Helpers for Context and Activity that read the app's version name, start an activity by a
 * reified class after running a setup block on its Intent, and check whether Bluetooth use can go
 * ahead. isBluetoothCanUse calls checkGPSIsOpen below API 31, and when a requirement is not met it
 * shows the user a toast or dialog itself before returning false.
 */
package com.brarovik.sgy.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.brarovik.sgy.R

val Context.versionName
    get(): String {
        return try {
            // A missing package and a null versionName both yield an empty string instead of an
            // exception.
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

/**
 * The JVM name is changed so this function does not clash with the getter generated for the
 * versionName property, which has the same JVM signature.
 */
@JvmName("versionNameOf")
fun Context.getVersionName() = versionName

inline fun <reified T> Activity.startActivity(blk: Intent.() -> Unit = {}) {
    val intent = Intent(this, T::class.java)
    // The block runs before launch so callers can add extras or flags to the intent.
    blk(intent)
    startActivity(intent)
}

// 判断手机蓝牙是否能用
@SuppressLint("MissingPermission")
fun Activity.isBluetoothCanUse(): Boolean {
    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    // A null adapter, as on a device without Bluetooth, skips this check and falls through to the
    // location check.
    bluetoothAdapter?.let {
        if (!it.isEnabled) {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show()
            return false
        }
    }

    // The location check runs only below API 31; on 31 and later just the adapter check above
    // decides.
    if (Build.VERSION.SDK_INT < 31) {
        if (!checkGPSIsOpen()) {
            // The dialog cannot be dismissed: Cancel finishes the activity and Setting opens
            // location settings, while the method has already returned false.
            AlertDialog.Builder(this)
                .setTitle(R.string.notifyTitle)
                .setMessage(R.string.gpsNotifyMsg)
                .setNegativeButton(R.string.cancel) { _, _ -> finish() }
                .setPositiveButton(R.string.setting) { _, _ ->
                    startActivity(
                        Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        )
                    )
                }
                .setCancelable(false)
                .show()
            return false
        }
    }
    return true
}

private fun Activity.checkGPSIsOpen(): Boolean {
    // A missing or wrongly typed service is treated as GPS being off.
    val locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        ?: return false
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}
