package com.calnerio.au_weather_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app's SQLite database. The first open creates the Stations table and fills it with the
 * station list shipped in assets/stations.csv, and has the Settings, UVindex and ForecastDetail
 * tables created by their own classes; the widgets table is created by Manager.
 *
 * Callers open and close around each use, but they also nest: a method that holds the database
 * open calls another that opens and closes it again (recordExists, getForecastForToday), and
 * background tasks use it at the same time as the UI thread. So the one handle stays open and
 * closeStationDatabase leaves it open; openStationDatabase opens it again only when there is no
 * handle, it was closed directly, or it belongs to another data directory.
 */
public class Database {

    static final String DATABASE_NAME = "stations.db";
    static final String STATIONS_SEED_FILE = "stations.csv";
    static final int DATABASE_VERSION = 1;

    public static SQLiteDatabase database;

    /**
     * Every column the code reads or writes on a Stations row: identity and place, the latest
     * observation, and the forecast for today (_0) and the next seven days. loc_id is the BOM
     * station number, AID the WMO id (joined to UVindex.WMO). Forecast is 'Y' for a forecast
     * location, 'X' for a forecast-only row, and 'N' for a station without a forecast.
     */
    private static final String CREATE_STATIONS = "CREATE TABLE IF NOT EXISTS Stations ("
            + "_id INTEGER PRIMARY KEY NOT NULL, loc_id INTEGER, AID TEXT, STATION_NAME TEXT, Sname TEXT, Code TEXT, "
            + "State TEXT, Lat REAL, Lon REAL, Forecast TEXT, "
            + "Timestamp TEXT, Updated TEXT, Temp TEXT, AppTemp TEXT, DewPoint TEXT, Humidity TEXT, DeltaT TEXT, "
            + "WindDir TEXT, Speed TEXT, Gust TEXT, SpeedKts TEXT, GustKts TEXT, Pressure TEXT, Rain TEXT, Low TEXT, High TEXT, "
            + "forecast_date TEXT, issue_date TEXT, "
            + "min_0 TEXT, max_0 TEXT, forecast_0 TEXT, min_1 TEXT, max_1 TEXT, forecast_1 TEXT, "
            + "min_2 TEXT, max_2 TEXT, forecast_2 TEXT, min_3 TEXT, max_3 TEXT, forecast_3 TEXT, "
            + "min_4 TEXT, max_4 TEXT, forecast_4 TEXT, min_5 TEXT, max_5 TEXT, forecast_5 TEXT, "
            + "min_6 TEXT, max_6 TEXT, forecast_6 TEXT, min_7 TEXT, max_7 TEXT, forecast_7 TEXT)";

    /**
     * Makes Database.database usable; true when it is open. The first open of a new database file
     * creates the Stations table and loads the seed stations.
     */
    public static synchronized boolean openStationDatabase(Context context) {
        try {
            String path = context.getDatabasePath(DATABASE_NAME).getPath();
            if (database == null || !database.isOpen() || !path.equals(database.getPath())) {
                SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
                // A new file has version 0. The version is set only at the end of the load, inside
                // its transaction, so a failed load leaves 0 and the next open tries again.
                boolean created = db.getVersion() < DATABASE_VERSION;
                if (created) {
                    createStationsTable(db, context);
                }
                // Assigned only after the load succeeds, so on failure any previous handle stays
                // in place and false is returned.
                database = db;
                Common.logDebug("openStationDatabase: opened " + path);
                if (created) {
                    // The lazily created tables too, for the entry points that do not pass
                    // Common.init (widgets, services, receivers).
                    StationSettings.checkSettingsTable(context);
                    UVindex.checkUVtable(context);
                    Forecast.createDetailTable(context);
                }
            }
            return true;
        } catch (Exception e) {
            Common.logHandledError("openStationDatabase", e);
            return false;
        }
    }

    /**
     * Ends one use of the database. The handle is kept open for the nested and concurrent users
     * described above.
     */
    public static void closeStationDatabase() {
        // Nothing to release: the shared handle stays open (see the class comment).
    }

    /**
     * True when a row of table matches where. Opens and closes the database itself, so it can be
     * called with the database open or not.
     */
    public static boolean recordExists(String table, String where, Context context) {
        boolean exists = false;
        if (openStationDatabase(context)) {
            try {
                // Limit "1" stops at the first match. where is raw SQL; a null where matches any
                // row, so the result is true for a non-empty table.
                Cursor cursor = database.query(table, new String[]{"_id"}, where, null, null, null, null, "1");
                exists = cursor.moveToFirst();
                cursor.close();
            } catch (Exception e) {
                Common.logHandledError("recordExists: " + table + " where " + where, e);
            }
            closeStationDatabase();
        }
        return exists;
    }

    /**
     * Highest _id in table, 0 when it is empty. The database must already be open.
     */
    public static int getMaxId(String table) {
        return getMaxId(table, "_id");
    }

    /**
     * Highest value of column in table, 0 when it is empty. The database must already be open.
     */
    public static int getMaxId(String table, String column) {
        int maxId = 0;
        // table and column go into the SQL as written and must be names from the code. MAX over no
        // rows is NULL, which getInt reads as 0.
        Cursor cursor = database.rawQuery("SELECT MAX(" + column + ") FROM " + table, null);
        if (cursor.moveToFirst()) {
            maxId = cursor.getInt(0);
        }
        cursor.close();
        return maxId;
    }

    /**
     * Creates Stations and inserts one row per line of the seed file, whose first line names the
     * columns.
     */
    private static void createStationsTable(SQLiteDatabase db, Context context) throws Exception {
        Common.logInfo("createStationsTable: creating Stations table from " + STATIONS_SEED_FILE);
        // One transaction for all rows: the inserts run much faster, and the table and its rows
        // appear together or not at all.
        db.beginTransaction();
        try {
            db.execSQL(CREATE_STATIONS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(STATIONS_SEED_FILE), "UTF-8"));
            // Lines are split on bare commas, so fields cannot contain commas or quotes. Every
            // line needs at least as many fields as the header. split drops trailing empty fields,
            // so a line ending in an empty field comes up short, throws, and the whole load rolls
            // back.
            String[] columns = reader.readLine().split(",");
            String line;
            int rows = 0;
            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("")) continue;
                String[] fields = line.split(",");
                ContentValues values = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    values.put(columns[i].trim(), fields[i].trim());
                }
                db.insert("Stations", null, values);
                rows++;
            }
            reader.close();
            db.setVersion(DATABASE_VERSION);
            db.setTransactionSuccessful();
            Common.logInfo("createStationsTable: " + rows + " stations loaded");
        } finally {
            // Without setTransactionSuccessful this rolls back everything, the CREATE TABLE
            // included, and the exception reaches openStationDatabase.
            db.endTransaction();
        }
    }
}
