package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens DataCleaner's database and creates its three tables: disabled zones, MRT crossing times
 * and the stored install id.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS table_disabled_zones (zone_id TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_mrt_zones (zone_id TEXT PRIMARY KEY, time_crossed INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_bluedotid (bluedotid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
