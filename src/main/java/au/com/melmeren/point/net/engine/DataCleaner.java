/*
 * Stores SDK state in one SQLite database: disabled zone ids, per-zone crossing times in the MRT
 * table, and a stored id; it can also delete the log directory. One shared instance opens the
 * database once. If opening fails, it sends a local error broadcast and leaves the database null.
 * After that, every query returns an empty list, empty map, false, zero or null, and every write
 * does nothing. Most methods serialize on one lock object, and each read closes its cursor in a
 * finally block.
 */
package au.com.melmeren.point.net.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.point.BDPersistenceError;
import au.com.melmeren.point.DiskFullError;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

class DataCleaner {

    private static final String DATABASE_NAME = "bluedot.db";
    private static final String DATABASE_TABLE_DISABLED_ZONES = "table_disabled_zones";
    private static final String DATABASE_TABLE_MRT_ZONES = "table_mrt_zones";
    private static final String DATABASE_TABLE_BLUEDOTID = "table_bluedotid";
    private static final String KEY_ZONE_ID = "zone_id";
    private static final String KEY_MRT_TIME_CROSSED = "time_crossed";
    private static final String KEY_BLUEDOT_ID = "bluedotid";

    /**
     * Row id from the latest insert or replace, cast to int; SQLiteDatabase returns -1 on failure.
     * The field is static, so it is shared across instances.
     */
    private static int lastResult;
    /**
     * Monitor guarding database access; Java monitors are reentrant, so a method holding it can
     * call other locked methods such as isZoneDisabled or clearDisabledZones.
     */
    private final Object lock = new Object();
    /**
     * Stays null when opening fails in the constructor; each method either checks it or catches
     * the exception a null database causes.
     */
    private SQLiteDatabase database;
    private final Context context;

    /**
     * Shared instance, created lazily by getInstance under the class monitor.
     */
    static DataCleaner instance;

    /**
     * Get the shared instance of DataCleaner
     *
     * @param context    Context of the application
     * @return DataCleaner object
     */
    public static DataCleaner getInstance(final Context context) {
        // Locking on the class makes the null check and the creation one atomic step, so
        // concurrent callers get a single instance and the database is opened once.
        synchronized (DataCleaner.class) {
            if (instance == null) {
                instance = new DataCleaner(context);
            }
            return instance;
        }
    }

    private DataCleaner(final Context context) {
        DatabaseHelper dbHelper = null;
        this.context = context;

        try {
            dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, RetryLimits.defaultLimit);
            database = dbHelper.getWritableDatabase();
            if (null != database) {
                // Write-ahead logging lets SQLite readers proceed while a write is in progress.
                database.enableWriteAheadLogging();
            }
        } catch (final SQLiteFullException e) {
            // A full disk gets its own error type; this catch must stay above the general one
            // because SQLiteFullException is itself an Exception.
            sendErrorBroadcast(context, new DiskFullError(), "bluedot_point_service_error");
        } catch (final Exception e) {
            // Any other failure is broadcast as a persistence error carrying the exception
            // message, and the database field stays null.
            sendErrorBroadcast(context, new BDPersistenceError("Unable to create data manager: " + e.getLocalizedMessage(), true), "bluedot_point_service_error");
        }
    }


    /**
     * Returns the stored disabled zone ids in cursor order. The list is empty when there are none,
     * when the database is missing, or when the query throws before any row is read; rows read
     * before a later failure are kept.
     */
    public ArrayList<String> getDisabledZones() {
        synchronized (lock) {
            final ArrayList<String> zones = new ArrayList<>();

            Cursor cursor = null;
            try {
                if (database != null) {
                    cursor = database.rawQuery("SELECT * FROM " + DATABASE_TABLE_DISABLED_ZONES, null);
                    // moveToFirst is checked so the do-while never reads from an empty cursor.
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {
                            zones.add(cursor.getString(cursor.getColumnIndex(KEY_ZONE_ID)));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (final Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return zones;
        }
    }

    /**
     * Stores a zone id at most once: an id that is already present returns without writing. Throws
     * EngineException only when the insert reports failure; a missing or closed database skips the
     * write silently.
     */
    public void addDisabledZone(final String zoneId) throws EngineException {
        synchronized (lock) {
            // The check runs under the same lock as the insert, so no other locked call can add
            // the id in between.
            if (isZoneDisabled(zoneId)) {
                return;
            }

            final ContentValues values = new ContentValues();
            values.put(KEY_ZONE_ID, zoneId);

            if (database != null && database.isOpen()) {
                // insert returns the new row id or -1; the long is cast to int before the check.
                lastResult = (int) database.insert(DATABASE_TABLE_DISABLED_ZONES, null, values);
                if (lastResult == -1) {
                    throw new EngineException("Unable to store data");
                }
            }
        }
    }

    /**
     * Puts the error under the extra bluedot_error and sends it as a local broadcast with the
     * given action, delivered only inside this app's process.
     */
    public void sendErrorBroadcast(final Context context, final BDError error, final String action) {
        final Intent intent = new Intent(action);
        intent.putExtra("bluedot_error", error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Deletes every disabled zone row and returns how many went; 0 when the database is missing or
     * closed, or when the delete throws.
     */
    public int clearDisabledZones() {
        synchronized (lock) {
            int numberOfRows = 0;
            try {
                if (database != null && database.isOpen()) {
                    numberOfRows = database.delete(DATABASE_TABLE_DISABLED_ZONES, null, null);
                }
            } catch (final Exception ignored) {
            }
            return numberOfRows;
        }
    }


    /**
     * Deletes rows whose zone id matches, using a bound argument, and returns the count; 0 when
     * none match or on any failure.
     */
    public int removeDisabledZone(String id) {
        synchronized (lock) {
            int numberOfRows = 0;
            try {
                if (database != null && database.isOpen()) {
                    numberOfRows = database.delete(DATABASE_TABLE_DISABLED_ZONES, KEY_ZONE_ID + " = ?", new String[]{id});
                }
            } catch (final Exception ignored) {
            }

            return numberOfRows;
        }
    }

    /**
     * Checks if zone with the given key is already disabled
     *
     * @param zoneId key of the zone to check disabled state
     * @return true if given zone key is already disabled, otherwise false
     */
    public boolean isZoneDisabled(final String zoneId) {
        synchronized (lock) {
            boolean exists = false;
            Cursor cursor = null;
            try {
                // A null database makes this line throw; the catch below turns that, like any
                // query error, into false.
                cursor = database.rawQuery("SELECT * FROM " + DATABASE_TABLE_DISABLED_ZONES + " WHERE " + KEY_ZONE_ID + "=?", new String[]{zoneId});
                if (cursor != null && cursor.getCount() > 0) {
                    exists = true;
                }
            } catch (final Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return exists;
        }
    }

    /**
     * Insert zone crossing data into db
     *
     * @param zoneId      id of the zone crossed
     * @param timeCrossed time the zone was crossed
     */
    public void addMrtZone(final String zoneId, final long timeCrossed) throws EngineException {
        // The values are local, so they are built before taking the lock. replace inserts, or
        // swaps out a row that clashes on a unique key, so a table keyed on zone id would keep one
        // row with the newest time.
        ContentValues values = new ContentValues();
        values.put(KEY_ZONE_ID, zoneId);
        values.put(KEY_MRT_TIME_CROSSED, timeCrossed);

        synchronized (lock) {
            if (database != null && database.isOpen()) {
                lastResult = (int) database.replace(DATABASE_TABLE_MRT_ZONES, null, values);
                // -1 means the replace failed; a missing or closed database skips the write
                // without throwing.
                if (lastResult == -1) {
                    throw new EngineException("Unable to store mrt data");
                }
            }
        }
    }

    /**
     * Insert bluedot id into db
     *
     * @param bluedotid id to store
     */
    public void insertBluedotId(final String bluedotid) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put(KEY_BLUEDOT_ID, bluedotid);
            try {
                if (database != null && database.isOpen()) {
                    // Uses insert rather than replace and ignores both the result and any
                    // exception; getBluedotId reads only the first row.
                    database.insert(DATABASE_TABLE_BLUEDOTID, null, values);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Maps each zone id to its crossing time in cursor order; a repeated zone id keeps the last
     * time read. On an error it prints the stack trace and returns the entries read so far.
     */
    public Map getMrtZones() {
        final LinkedHashMap<String, Long> mrtZones = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.rawQuery("SELECT * FROM " + DATABASE_TABLE_MRT_ZONES, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        mrtZones.put(cursor.getString(cursor.getColumnIndex(KEY_ZONE_ID)), cursor.getLong(cursor.getColumnIndex(KEY_MRT_TIME_CROSSED)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mrtZones;
    }

    /**
     * Returns the id from the first row of the id table, or null when the table is empty, the
     * database is missing, or the query fails.
     */
    public String getBluedotId() {
        synchronized (lock) {
            String bluedotId = null;
            Cursor cursor = null;
            try {
                if (database != null) {
                    cursor = database.rawQuery("SELECT * FROM " + DATABASE_TABLE_BLUEDOTID, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bluedotId = cursor.getString(cursor.getColumnIndex(KEY_BLUEDOT_ID));
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return bluedotId;
        }
    }

    /**
     * Deletes every MRT crossing row and returns the count; 0 on a missing or closed database or
     * on any failure.
     */
    public int clearMrtZones() {
        int numberOfRows = 0;
        try {
            if (null != database && database.isOpen()) {
                numberOfRows = database.delete(DATABASE_TABLE_MRT_ZONES, null, null);
            }
        } catch (final Exception ignored) {
        }

        return numberOfRows;
    }

    /**
     * Empties all three tables: disabled zones, MRT crossing times and the stored id.
     */
    public void clearCache() {
        // Holding the lock across all three deletes keeps other locked methods from seeing a
        // half-cleared cache; the nested lock in clearDisabledZones is reentrant.
        synchronized (lock) {
            clearDisabledZones();
            clearMrtZones();
            try {
                if (null != database && database.isOpen()) {
                    database.delete(DATABASE_TABLE_BLUEDOTID, null, null);
                }
            } catch (final Exception ignored) {
            }
        }
    }

    /**
     * Deletes the SDK's log files (the bluelogs directory under the external files directory).
     */
    public void clearFiles() {
        DebugLog.closeLogFiles();
        File filesDir = new File(context.getExternalFilesDir(null) + "/bluelogs");
        // listFiles returns null when the directory does not exist, and the check below handles
        // that; only direct children are deleted.
        File[] files = filesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // File.delete removes a directory only when it is empty, so this succeeds only if every
        // child was deleted above.
        filesDir.delete();
    }

    /**
     * Deletes the crossing row for one zone id and returns how many rows went; 0 on no match or on
     * any failure.
     */
    public int removeMrtZone(String id) {
        int numberOfRows = 0;
        try {
            if (null != database && database.isOpen()) {
                numberOfRows = database.delete(DATABASE_TABLE_MRT_ZONES, KEY_ZONE_ID + " = ?", new String[]{id});
            }
        } catch (final Exception ignored) {
        }

        return numberOfRows;
    }
}
