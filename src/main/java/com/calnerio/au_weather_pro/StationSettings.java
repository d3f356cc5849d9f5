/*
 * Reads and writes per-station settings in a Settings table, where each row is keyed by a loc_id
 * and a setting name and holds up to six text value columns. Every public method opens the station
 * database, works through the shared Database.database handle, and closes it again before
 * returning, so these calls do not nest. Saving is an upsert: an existence check decides between
 * insert and update. getStations goes the other way, finding every loc_id whose main value
 * matches, and can narrow that list to rows of the stations table sorted by station name.
 */
package com.calnerio.au_weather_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class StationSettings {

    /**
     * Maps a value-field number to its column: 1 to 4 give Value1 to Value4, 25 gives Value5, and
     * every other number, including 0 and 5, gives the plain Value column.
     */
    private static String valueColumnName(int valueField) {
        switch (valueField) {
            case 1:
                return "Value1";
            case 2:
                return "Value2";
            case 3:
                return "Value3";
            case 4:
                return "Value4";
            case 25:
                return "Value5";
            default:
                return "Value";
        }
    }

    /**
     * Returns the chosen value column of the row matching loc_id and setting. Default comes back
     * when the database cannot be opened, no row matches, or the query throws. A stored null comes
     * back as whatever Common.nullToEmpty makes of it, not as Default, and only the first matching
     * row is read.
     */
    public static String getSetting(int loc_id, String setting, int Valuefield, String Default) {

        Cursor cursor = null;
        String valuefieldName = valueColumnName(Valuefield);
        String returnedData = Default;

        if (Database.openStationDatabase(Common.appContext)) {

            try {
                // The clause is built as text with the setting in double quotes, e.g. loc_id=3 AND
                // Setting="favourite"; saveSetting and updateSettingLocId build the same shape, so
                // rows they write are found here.
                String where = "loc_id=" + loc_id + " AND Setting=\"" + setting + "\"";
                Common.logDebug("getSetting where " + where);

                cursor = Database.database.query("Settings",
                        new String[]{valuefieldName},
                        where, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    returnedData = Common.nullToEmpty(cursor.getString(cursor.getColumnIndex(valuefieldName)));
                }
                cursor.close();

            } catch (Exception e) {
                Common.logHandledError("StationSettings.getSetting", e);
            }
            // The close comes after the catch, so the database is released whether the query
            // succeeded or threw.
            Database.closeStationDatabase();
        }

        return returnedData;
    }

    public static String getSetting(int loc_id, String setting, String Default) {

        return getSetting(loc_id, setting, 0, Default);
    }

    /**
     * Creates the table only when it is missing, so running it on every start keeps existing rows.
     * Columns other than _id have no declared type, so SQLite keeps each value with the type it
     * was written with.
     */
    public static void checkSettingsTable(Context context) {
        if (!Database.openStationDatabase(context)) {
            Common.logWarning("checkSettingsTable: could not open database");

        } else {
            Common.logInfo("checkSettingsTable: checking for widget table");

            try {
                Database.database.execSQL("CREATE  TABLE IF NOT EXISTS Settings (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , loc_id , " +
                        "Setting , Value, Value1, Value2, Value3, Value4, Value5)");
                Common.logInfo("checkSettingsTable: Settings table created");

            } catch (Exception e) {
                Common.logHandledError("checkSettingsTable: create Settings table", e);
            }

            Database.closeStationDatabase();
        }
    }

    /**
     * Removes every setting row of one station, whatever the setting name.
     */
    public static void deleteSettings(Context context, int location_id) {

        if (!Database.openStationDatabase(context)) {
            Common.logWarning("deleteSettings: could not open database.");
            return;
        }

        // loc_id is bound as a number: the column has no type, so it keeps the integers saved in it.
        String sql = "DELETE FROM Settings where loc_id=?";
        Common.logWarning("deleteSetting: deleting all settings for loc_id=\"" + location_id + "\"");
        Database.database.execSQL(sql, new Object[]{location_id});
        Database.closeStationDatabase();

    }

    /**
     * Moves one setting row from existing_loc_id to new_loc_id, changing only its loc_id column.
     * The existence check runs before this method opens the database. If no row matches, nothing
     * is written but the result is still true; false comes back only when the database cannot be
     * opened or a step throws.
     */
    public static boolean updateSettingLocId(Context context, int existing_loc_id, final int new_loc_id, final String setting) {
        boolean dataSaved = true;
        ContentValues values = new ContentValues();

        Common.logDebug("updateSettingLocId: "
                + " setting=" + setting
                + " loc_id=" + existing_loc_id
                + " new loc_id=" + new_loc_id);

        try {

            values.put("loc_id", new_loc_id);

            String where = "loc_id=" + existing_loc_id + " AND Setting=\"" + setting + "\"";
            Common.logDebug("updateSettingLocId: where " + where);

            boolean rowExists = Database.recordExists("Settings", where, context);

            if (!Database.openStationDatabase(context)) {
                Common.logWarning("updateSettingLocId: could not open database.");
                return false;

            } else {
                if (!rowExists) {
                    Common.logDebug("updateSettingLocId: no records found to update");
                } else {
                    long numRowsModified = Database.database.update("Settings", values, where, null);
                    Common.logDebug("updateSettingLocId: " + numRowsModified + " rows updated setting=" + setting + " loc_id=" + existing_loc_id + " new loc_id=" + new_loc_id);
                }
            }

        } catch (Exception e) {
            Common.logHandledError("updateSettingLocId", e);
            dataSaved = false;
        }

        Database.closeStationDatabase();

        return dataSaved;
    }

    /**
     * Stores value in the column picked by Valuefield for the row keyed by loc_id and setting. The
     * ContentValues hold loc_id, Setting and that one value column only, so an update leaves the
     * other value columns as they were and an insert leaves them null. Returns false when the
     * database cannot be opened or a step throws.
     */
    public static boolean saveSetting(Context context, int loc_id, String setting, int Valuefield, String value) {

        boolean dataSaved = true;
        ContentValues values = new ContentValues();

        Common.logDebug("saveSetting: saving setting=" + setting + " loc_id=" + loc_id + " Valuefield(" + Valuefield + ")=" + value);

        try {
            String valuefieldName = valueColumnName(Valuefield);

            values.put("loc_id", loc_id);
            values.put("Setting", setting);
            values.put(valuefieldName, value);

            String where = "loc_id=" + loc_id + " AND Setting=\"" + setting + "\"";
            Common.logDebug("saveSetting: where " + where);

            // This check decides insert versus update; without it a second save of the same
            // setting would add a duplicate row, and getSetting reads only the first.
            boolean rowExists = Database.recordExists("Settings", where, context);

            if (!Database.openStationDatabase(context)) {
                Common.logWarning("saveSetting: could not open database");
                return false;

            } else {
                if (!rowExists) {
                    long newid = Database.database.insert("Settings", null, values);
                    Common.logDebug("saveSetting: inserted row=" + newid + " setting=" + setting + " loc_id=" + loc_id + " " + valuefieldName + "=" + value);
                } else {
                    long numRowsModified = Database.database.update("Settings", values, where, null);
                    Common.logDebug("saveSetting: " + numRowsModified + " rows updated setting=" + setting + " loc_id=" + loc_id + " " + valuefieldName + "=" + value);
                }
            }

        } catch (Exception e) {
            Common.logHandledError("saveSetting", e);
            dataSaved = false;
        }

        Database.closeStationDatabase();

        return dataSaved;
    }

    public static boolean saveSetting(Context context, int loc_id, String setting, String value) {

        return saveSetting(context, loc_id, setting, 0, value);
    }

    /**
     * Returns the loc_id of every row whose setting matches and whose plain Value column equals
     * value, in query order, without checking the stations table.
     */
    public static int[] getStations(Context context, String setting, String value) {
        return getStations(context, setting, value, false);
    }

    /**
     * The first pass copies matching loc_ids into the result and into a quoted, comma-separated
     * list; a stored loc_id of 0 stays 0 in the result but is listed as the default station's id.
     * When fetchNames is set and something matched, a second pass replaces the result with the
     * loc_ids of stations rows in that list, sorted by STATION_NAME. If that pass finds no rows or
     * throws, the first-pass array is returned; an empty array means no match or no database.
     */
    private static int[] getStations(Context context, String setting, String value, boolean fetchNames) {

        int[] stations = new int[0];
        String sql;
        Cursor cursor;
        String valuefieldName = valueColumnName(0);
        int i = 0;
        String locList = "";

        if (Database.openStationDatabase(context)) {

            try {
                String where = "Setting=\"" + setting + "\" AND " + valuefieldName + "=\"" + value + "\"";
                Common.logDebug("getStations where " + where);

                cursor = Database.database.query("Settings",
                        new String[]{"loc_id", valuefieldName},
                        where, null, null, null, null
                );
                if (cursor != null) {
                    int items = cursor.getCount();
                    if (items > 0) {
                        stations = new int[items];

                        if (cursor.moveToFirst()) do {
                            int loc_id = cursor.getInt(cursor.getColumnIndex("loc_id"));
                            stations[i] = loc_id;
                            if (loc_id == 0) loc_id = Common.getDefaultLocId(context);
                            locList += "\"" + loc_id + "\",";
                            i++;

                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();

            } catch (Exception e) {
                Common.logHandledError("StationSettings.getStations", e);
            }
            Database.closeStationDatabase();
        }

        // Keep only stations present in the stations table, ordered by station name
        if (fetchNames && i > 0 && Database.openStationDatabase(context)) {

            try {
                // Drops the trailing comma. With stored ids 0 and 12 and default 5, locList
                // "5","12", becomes "5","12" for the IN clause; the i > 0 guard keeps locList
                // non-empty here.
                String loc_ids = locList.substring(0, locList.length() - 1);
                Common.logDebug("getStations: locs=" + loc_ids);

                sql = "select * from stations where loc_id in (" + loc_ids + ") order by STATION_NAME";
                cursor = Database.database.rawQuery(sql, null);

                if (cursor != null) {
                    int items = cursor.getCount();

                    if (items > 0) {
                        // The array is sized to every returned row, but only rows with loc_id
                        // above 0 are stored, so skipped rows leave zeros at the end.
                        stations = new int[items];

                        if (cursor.moveToFirst()) {
                            i = 0;
                            do {
                                int loc_id = cursor.getInt(cursor.getColumnIndex("loc_id"));
                                if (loc_id > 0) {
                                    stations[i] = loc_id;
                                    loc_ids += "\"" + loc_id + "\",";
                                    i++;
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
                cursor.close();

            } catch (Exception e) {
                Common.logHandledError("StationSettings.getStations: locs", e);
            }
            Database.closeStationDatabase();
        }

        return stations;
    }

    /**
     * True when any favourite station returned by the stations lookup is 0 or the default station.
     * Because getStations swaps 0 for the default id in its lookup list, a favourite stored under
     * loc_id 0 is found through the default station's row.
     */
    public static boolean hasNearest(Context context) {

        boolean nearestFound = false;
        int DefStation = Common.getDefaultLocId(context);

        int[] nearestStations = getStations(context, "favourite", "yes", true);

        if (nearestStations.length > 0) {
            for (int i = 0; i < nearestStations.length; i++) {

                int loc_id = nearestStations[i];
                Common.logDebug("hasNearest: found loc_id=" + loc_id);

                if (loc_id == 0 || DefStation == loc_id) {
                    nearestFound = true;
                    break;
                }
            }
        }

        return nearestFound;
    }

    public static int[] getStationsWithNames(Context context, String setting, String value) {
        return getStations(context, setting, value, true);
    }

    /**
     * Sets the plain Value column of every existing row with this setting name, across all
     * stations. It never inserts, so a station without the row still has none. Returns false when
     * the database cannot be opened or the update throws.
     */
    private static boolean writeAllSettings(Context context, final String setting, final String value) {
        boolean dataSaved = true;
        ContentValues values = new ContentValues();

        Common.logDebug("saveAllSettings: saving setting=" + setting + " ; Valuefield(0)=" + value);

        if (!Database.openStationDatabase(context)) {
            dataSaved = false;
            Common.logWarning("saveAllSettings: could not open database.");

        } else {
            try {
                String valuefieldName = valueColumnName(0);

                values.put("Setting", setting);
                values.put(valuefieldName, value);

                String where = "Setting=\"" + setting + "\"";
                Common.logDebug("saveSetting: where " + where);

                long numRowsModified = Database.database.update("Settings", values, where, null);
                Common.logDebug("saveSetting: " + numRowsModified + " rows updated setting=" + setting + " loc_id=(ALL) " + valuefieldName + "=" + value);

            } catch (Exception e) {
                Common.logHandledError("saveSetting", e);
                dataSaved = false;
            }

            Database.closeStationDatabase();
        }

        return dataSaved;
    }

    public static boolean saveAllSettings(Context context, String setting, String value) {

        return writeAllSettings(context, setting, value);
    }
}
