/*
 * Stores a DeviceType as its constant name; an unknown stored name makes enumValueOf throw
 * IllegalArgumentException.
 */
package com.brarovik.sgy.database

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.brarovik.sgy.constans.DeviceType

@ProvidedTypeConverter
class DeviceModelConverter {
    @TypeConverter
    fun toDeviceType(value: String) = enumValueOf<DeviceType>(value)

    @TypeConverter
    fun fromDeviceType(value: DeviceType) = value.name
}
