package com.brarovik.sgy.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceDao {
    /**
     * The Flow emits a fresh list whenever the DeviceEntity table changes.
     */
    @Query("SELECT * FROM DeviceEntity ORDER BY name ASC")
    fun findAll(): Flow<List<DeviceEntity>>

    @Query("SELECT * FROM DeviceEntity WHERE address = :address")
    suspend fun findByAddress(address: String): DeviceEntity

    /**
     * The entity declares no unique index, so REPLACE only applies when the id clashes; the Long
     * returned is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDevices(devices: DeviceEntity): Long

    @Update
    suspend fun updateDevices(vararg devices: DeviceEntity): Int

    @Delete
    suspend fun deleteDevices(vararg devices: DeviceEntity)

    @Delete
    suspend fun deleteDevices(devices: Collection<DeviceEntity>)

    @Query("DELETE FROM DeviceEntity WHERE address = :address")
    suspend fun deleteByAddress(address: String)

    @Query("DELETE FROM DeviceEntity")
    suspend fun deleteAll()
}
