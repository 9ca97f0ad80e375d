/*
 * Holds device manufacturer, hardware and firmware revisions; each may be null.
 */
package com.brarovik.sgy.model

data class DeviceInformation(
    val manufacturerName: String?,
    val hardwareRevision: String?,
    val firmwareRevision: String?
)
