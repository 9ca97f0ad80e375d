/*
 * One stored device row, built from a ProductModel through from.
 */
package com.brarovik.sgy.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.model.ProductModel

@Entity
data class DeviceEntity(
    var type: DeviceType,
    val name: String,
    val address: String,
    val productSN: String,
    val deviceId: String,
    var isDoubleSlide: Boolean
) {
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null

    /**
     * Properties declared in the body, like this one and id, are outside the data class equals,
     * hashCode and copy, so a copy resets both to null.
     */
    var isNewVersion: Boolean? = null

    companion object {
        fun from(model: ProductModel): DeviceEntity {
            val entity = DeviceEntity(
                model.type,
                model.name,
                model.address,
                model.productSN,
                model.deviceId,
                model.isDoubleSlide
            )
            entity.isNewVersion = model.isNewVersion
            return entity
        }
    }
}
