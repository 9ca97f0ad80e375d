/*
 * Compares the update version against the device firmware revision.
 */
package com.brarovik.sgy.model

data class DfuInfoModel(val updateInfo: UpdateInfoModel?, val deviceInfo: DeviceInformation) {
    val hasNewVersion: Boolean
        get() {
            updateInfo?.version ?: return false
            // Any mismatch, including a null firmware revision, yields true.
            return updateInfo.version != deviceInfo.firmwareRevision
        }
}
