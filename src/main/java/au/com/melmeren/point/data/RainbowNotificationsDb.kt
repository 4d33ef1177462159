/*
 * Room database over twelve entity tables, with its type converters listed in the annotation.
 * getDatabase lazily builds one shared instance per process. When that instance is first built, it
 * is handed to ResetCoordinator.clearIfSdkChanged before being returned. The schema is version 5.
 * Besides the 1-to-2 migration, Room falls back to dropping and recreating every table when it has
 * no complete migration path between the stored version and the current one.
 */
package au.com.melmeren.point.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import au.com.melmeren.point.data.dbmodel.AppInfoEntity
import au.com.melmeren.point.data.dbmodel.AppStateEntity
import au.com.melmeren.point.data.dbmodel.CrossedFenceEntity
import au.com.melmeren.point.data.dbmodel.DeviceInfoEntity
import au.com.melmeren.point.data.dbmodel.FenceEnteredEntity
import au.com.melmeren.point.data.dbmodel.FenceExitedEntity
import au.com.melmeren.point.data.dbmodel.LifecycleEventEntity
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationEntity
import au.com.melmeren.point.data.dbmodel.LocationEntity
import au.com.melmeren.point.data.dbmodel.NotificationEntity
import au.com.melmeren.point.data.dbmodel.PendingFenceEntity
import au.com.melmeren.point.data.dbmodel.ZoneInfoEntity
import au.com.melmeren.point.net.engine.ResetCoordinator

/**
 * Database backed by Room.
 *
 * Stored [NotificationEntity] records are reached through the
 * [NotificationDao] returned by the [dao] method of this class.
 *
 * @suppress
 */
@Database(
    entities = [
        AppInfoEntity::class,
        AppStateEntity::class,
        DeviceInfoEntity::class,
        FenceEnteredEntity::class,
        FenceExitedEntity::class,
        LocationEntity::class,
        CrossedFenceEntity::class,
        LifecycleEventEntity::class,
        LifecycleNotificationEntity::class,
        NotificationEntity::class,
        PendingFenceEntity::class,
        ZoneInfoEntity::class
    ], exportSchema = false, version = 5
)
/**
 * Room uses these classes for entity fields it cannot store directly; MetaDataJsonAdapter and
 * SpatialObjectJsonAdapter store their values as JSON text.
 */
@TypeConverters(
    TriggerTypeConverter::class,
    InstantConverter::class,
    SpatialObjectJsonAdapter::class,
    PermissionConverter::class,
    MetaDataJsonAdapter::class,
    NotificationTypeConverter::class,
    BaseEntity::class,
    UuidConverter::class,
    ViewStateConverter::class
)
internal abstract class RainbowNotificationsDb : RoomDatabase() {
    abstract fun dao(): NotificationDao

    // Clears the tables of the shared instance, building it first if there is none yet.
    fun clearAllData(context: Context) {
        // The volatile field is read once into a local, so the null check and the call use the
        // same reference.
        val rainbowNotificationsDb = instance
        if (rainbowNotificationsDb != null) {
            rainbowNotificationsDb.clearAllTables()
        } else {
            // No instance exists yet, so building one here also runs the SDK-change check before
            // the tables are cleared. Room refuses to run clearAllTables on the main thread.
            RainbowNotificationsDb.getDatabase(context).clearAllTables()
        }
    }

    companion object {
        @Volatile
        private var instance: RainbowNotificationsDb? = null

        /**
         * Rebuilds app_state by creating the new table, copying rows, dropping the old table and
         * renaming the new one. Copying must come before the drop or the rows are lost. Only the
         * listed columns are carried over.
         */
        private val migration1To2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """CREATE TABLE app_state2(correspondingTriggerId INTEGER NOT NULL, 
            locationPermission TEXT NOT NULL, batteryLevel INTEGER NOT NULL, lastRuleUpdate INTEGER, 
viewState TEXT NOT NULL, appStateId INTEGER NOT NULL, 
PRIMARY KEY (appStateId))"""
                )
                database.execSQL(
                    """INSERT INTO app_state2 (correspondingTriggerId, locationPermission, batteryLevel, lastRuleUpdate, viewState, appStateId) 
            SELECT correspondingTriggerId, locationPermission, batteryLevel, lastRuleUpdate, viewState, appStateId 
FROM app_state"""
                )
                database.execSQL("DROP TABLE app_state")
                database.execSQL("ALTER TABLE app_state2 RENAME TO app_state")
            }
        }

        /**
         * fallbackToDestructiveMigration means a version change that the added migrations cannot
         * fully cover wipes and recreates the tables instead of throwing.
         */
        private fun buildDatabase(context: Context): RainbowNotificationsDb {
            return Room.databaseBuilder(
                context,
                RainbowNotificationsDb::class.java,
                "rainbow_notifications_db"
            )
                .addMigrations(migration1To2)
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * Obtain a reference to the [RainbowNotificationsDb] database.
         * Only one instance is maintained internally.
         */
        fun getDatabase(context: Context): RainbowNotificationsDb {
            // Double-checked locking: the first read avoids the lock once an instance exists, and
            // the second read under the lock keeps two threads from both building.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also {
                    // instance is assigned before the reset check. A getDatabase call made on this
                    // thread during the check re-enters the lock and gets this object rather than
                    // building a second one.
                    instance = it
                    val resetCoordinator = ResetCoordinator()
                    resetCoordinator.clearIfSdkChanged(context, it)
                }
            }
        }
    }
}
