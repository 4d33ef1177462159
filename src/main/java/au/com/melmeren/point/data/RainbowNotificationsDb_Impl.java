/*
 * Defines the SQLite schema behind RainbowNotificationsDb and the hooks that create, drop, open
 * and clear it. createOpenHelper puts a RoomOpenHelper.Delegate for schema version 5 into the
 * configured open helper factory. That delegate runs CREATE on a new file, drops every table in
 * TABLES on a destructive migration, and on open stores the connection and starts the invalidation
 * tracker. Dropping, clearing and invalidation tracking all share TABLES, so a new table belongs
 * both there and in CREATE. dao() lazily builds one EventNotificationDao for each database
 * instance.
 */
package au.com.melmeren.point.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * The database implementation that Room loads by name (RainbowNotificationsDb + "_Impl"): the
 * tables that EventNotificationDao's SQL reads and writes, the invalidation tracker over them and
 * the DAO.
 */
public final class RainbowNotificationsDb_Impl extends RainbowNotificationsDb {
    /**
     * Names all twelve tables that CREATE makes, and sets the order of DROP and DELETE. No table
     * declares a foreign key, so no order is required.
     */
    private static final String[] TABLES = {"notification_event_entity",
            "lifecycle_notification_event_entity", "event_fence_entered", "event_fence_exited",
            "event_lifecycle", "location", "crossed_fence", "pending_fence", "app_info", "app_state",
            "device_info", "zone_info"};

    /**
     * Holds sixteen statements: twelve tables and four indexes. Each index comes after its table,
     * because CREATE INDEX fails on a table that does not exist yet. AUTOINCREMENT keys come from
     * sqlite_sequence, so keys of deleted rows are not reused.
     */
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS `notification_event_entity` (`triggerChainId` TEXT NOT NULL, `notificationType` TEXT NOT NULL, `installRef` TEXT NOT NULL, `projectId` TEXT NOT NULL, `retryCount` INTEGER NOT NULL, `submissionTime` INTEGER NOT NULL, `notificationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `lifecycle_notification_event_entity` (`notificationType` TEXT NOT NULL, `installRef` TEXT NOT NULL, `projectId` TEXT NOT NULL, `retryCount` INTEGER NOT NULL, `submissionTime` INTEGER NOT NULL, `lifecycleId` TEXT NOT NULL, `notificationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `event_fence_entered` (`correspondingNotificationId` INTEGER NOT NULL, `fenceId` TEXT NOT NULL, `fenceName` TEXT NOT NULL, `eventTime` INTEGER NOT NULL, `localEventTime` TEXT NOT NULL, `triggerId` INTEGER NOT NULL, PRIMARY KEY(`triggerId`))",
            "CREATE INDEX IF NOT EXISTS `index_event_fence_entered_correspondingNotificationId` ON `event_fence_entered` (`correspondingNotificationId`)",
            "CREATE INDEX IF NOT EXISTS `index_event_fence_entered_fenceId` ON `event_fence_entered` (`fenceId`)",
            "CREATE TABLE IF NOT EXISTS `event_fence_exited` (`correspondingNotificationId` INTEGER NOT NULL, `fenceId` TEXT NOT NULL, `fenceName` TEXT NOT NULL, `distance` REAL NOT NULL, `distanceRequired` REAL NOT NULL, `dwellTime` INTEGER NOT NULL, `eventTime` INTEGER NOT NULL, `localEventTime` TEXT NOT NULL, `triggerId` INTEGER NOT NULL, PRIMARY KEY(`triggerId`))",
            "CREATE INDEX IF NOT EXISTS `index_event_fence_exited_correspondingNotificationId` ON `event_fence_exited` (`correspondingNotificationId`)",
            "CREATE INDEX IF NOT EXISTS `index_event_fence_exited_fenceId` ON `event_fence_exited` (`fenceId`)",
            "CREATE TABLE IF NOT EXISTS `event_lifecycle` (`eventType` TEXT NOT NULL, `correspondingNotificationId` INTEGER NOT NULL, `eventTime` INTEGER NOT NULL, `localEventTime` TEXT NOT NULL, `triggerId` INTEGER NOT NULL, PRIMARY KEY(`triggerId`))",
            "CREATE TABLE IF NOT EXISTS `location` (`correspondingTriggerId` INTEGER NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `horizontalAccuracy` REAL NOT NULL, `time` INTEGER NOT NULL, `altitude` REAL, `verticalAccuracy` REAL, `bearing` REAL, `speed` REAL, `locationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `crossed_fence` (`correspondingTriggerId` INTEGER NOT NULL, `fenceId` TEXT NOT NULL, `fenceName` TEXT NOT NULL, `crossTime` INTEGER NOT NULL, `crossedFenceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `horizontalAccuracy` REAL NOT NULL, `time` INTEGER NOT NULL, `altitude` REAL, `verticalAccuracy` REAL, `bearing` REAL, `speed` REAL)",
            "CREATE TABLE IF NOT EXISTS `pending_fence` (`triggerChainId` TEXT NOT NULL, `spatialObject` TEXT NOT NULL, `eventId` INTEGER NOT NULL, PRIMARY KEY(`eventId`))",
            "CREATE TABLE IF NOT EXISTS `app_info` (`correspondingNotificationId` INTEGER NOT NULL, `customerApplicationId` TEXT NOT NULL, `appBuildVersion` TEXT NOT NULL, `customEventMetaData` TEXT NOT NULL, `minSdkVersion` TEXT, `compileSdkVersion` TEXT, `targetSdkVersion` TEXT NOT NULL, `sdkVersion` TEXT NOT NULL, `appInfoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `app_state` (`correspondingTriggerId` INTEGER NOT NULL, `locationPermission` TEXT NOT NULL, `notificationPermission` TEXT NOT NULL, `batteryLevel` INTEGER NOT NULL, `lastRuleUpdate` INTEGER, `viewState` TEXT NOT NULL, `foregroundServiceEnabled` INTEGER NOT NULL, `appStateId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `device_info` (`correspondingNotificationId` INTEGER NOT NULL, `os` TEXT NOT NULL, `osVersion` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `deviceInfoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `zone_info` (`correspondingNotificationId` INTEGER NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `customData` TEXT NOT NULL, `zoneId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"};

    /**
     * Volatile, so a thread that reads a non-null value in dao() without the lock sees the fully
     * built DAO.
     */
    private volatile EventNotificationDao dao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // 5 is the schema version this delegate describes; a file stored at another version goes
        // through Room's migration handling before these tables are used.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Runs the statements in CREATE order. The framework open helper runs creation
                // inside a transaction, so a failing statement leaves no partial schema.
                for (String sql : CREATE) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Dropping a table also drops its indexes, so the four indexes need no separate
                // drop.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                // Each registered callback is told about the destructive migration only after
                // every table has been dropped.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The connection is stored before the tracker starts, so the tracker and any
                // callback see the open connection rather than null.
                mDatabase = db;
                // Sets up change tracking for the TABLES names on this connection; observers get
                // no notices before this runs.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Accepts the existing tables without comparing any column, so a file whose
                // columns differ from CREATE still opens.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The two strings are the identity hash and legacy hash that RoomOpenHelper writes into a
        // new file and checks on later opens; a file holding a different hash fails to open.
        RoomOpenHelper callback = new RoomOpenHelper(config, delegate, "rainbow_notifications_5", "rainbow_notifications_5");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no table shadows another and there are no views, so only the twelve
        // names in TABLES can be observed.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the database builder allowed main-thread queries.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // All the DELETEs share one transaction: either every table is emptied, or on a
            // failure endTransaction rolls all of them back.
            beginTransaction();
            for (String table : TABLES) {
                // DELETE keeps each AUTOINCREMENT counter, so if the last notificationId was 42,
                // the next insert still gets 43.
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs even when a delete failed, because it sits in finally; the full checkpoint
            // moves logged changes into the main file before VACUUM rebuilds it.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller has a
            // transaction open around this call.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @NonNull
    @Override
    public NotificationDao dao() {
        // Double-checked locking: the first check skips the lock once the DAO exists, and the
        // second check, inside the lock, stops two threads that both saw null from building two
        // DAOs.
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    dao = new EventNotificationDao(this);
                }
            }
        }
        return dao;
    }
}
