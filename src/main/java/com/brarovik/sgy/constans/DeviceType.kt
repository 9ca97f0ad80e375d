/*
 * Picks a device model from a device name and gives each model an icon; both JT sides reuse the
 * HIFLOW icon.
 */
package com.brarovik.sgy.constans

import androidx.annotation.DrawableRes
import com.brarovik.sgy.R

enum class DeviceType {
    DLS_L, DLS_R, AXO, APM2, AXPOWER, HIFLOW,
    JT_L, JT_R;

    val icon: Int
        @DrawableRes
        get() = when (this) {
            DLS_R, DLS_L -> R.mipmap.icon_dls
            AXO, APM2 -> R.mipmap.icon_axo
            AXPOWER -> R.mipmap.icon_axpower
            HIFLOW -> R.mipmap.icon_hiflow
            JT_L, JT_R -> R.mipmap.icon_hiflow

        }

    companion object {

        /**
         * Checks entries in declaration order and returns the first whose name appears in the
         * string, so "X-JT_R" gives JT_R; with no match it returns AXO.
         */
        fun fromName(deviceName: String): DeviceType {
            return entries.firstOrNull { deviceName.contains(it.name) } ?: AXO
        }
    }
}
