/*
 * Room database with the single DeviceEntity table at schema version 2, opened once per process
 * through shared. Files at version 1 are upgraded by adding one column, so their existing rows are
 * kept.
 */
package com.brarovik.sgy.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.brarovik.sgy.Module

@TypeConverters(DeviceModelConverter::class)
@Database(
    entities = [DeviceEntity::class],
    version = 2,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao

    companion object {
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // INTEGER DEFAULT NULL matches the nullable Boolean isNewVersion field, so rows
                // written before the upgrade read it as null.
                database.execSQL("ALTER TABLE DeviceEntity ADD COLUMN isNewVersion INTEGER DEFAULT NULL ")
            }
        }
        val shared: AppDatabase by lazy {
            Room.databaseBuilder(
                Module.appContext,
                AppDatabase::class.java,
                "hax-sgy.db"
            )
                .addTypeConverter(DeviceModelConverter())
                .addMigrations(MIGRATION_1_2)
                .build()
        }
    }
}
