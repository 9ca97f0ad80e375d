/*
 * Unchecked exception carrying an Android BLE scan failure code from ScanCallback, with
 * getErrorCodeDesc turning that code into readable text. The message passed in may be null and is
 * handed straight to RuntimeException.
 */
package com.brarovik.sgy.exceptions

import android.bluetooth.le.ScanCallback

class ScanException(val errorCode: Int, message: String?) : RuntimeException(message) {

    /**
     * Builds "ErrorCode:" plus the number, a newline, then the text for the matching ScanCallback
     * constant; for example, errorCode 99 matches none and gives "ErrorCode:99\nUnknown Error".
     */
    fun getErrorCodeDesc(): String {
        return StringBuilder()
            .append("ErrorCode:")
            .append(errorCode)
            .append('\n')
            .append(
                when (errorCode) {
                    ScanCallback.SCAN_FAILED_ALREADY_STARTED -> {
                        "Fails to start scan as BLE scan with the same settings is already started by the app."
                    }

                    ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> {
                        "Fails to start scan as app cannot be registered."
                    }

                    ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> {
                        "Fails to start scan due an internal error"
                    }

                    ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> {
                        "Fails to start power optimized scan as this feature is not supported."
                    }

                    ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES -> {
                        "Fails to start scan as it is out of hardware resources."
                    }

                    ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY -> {
                        "Fails to start scan as application tries to scan too frequently."
                    }

                    else -> {
                        "Unknown Error"
                    }
                }
            )
            .toString()
    }
}
