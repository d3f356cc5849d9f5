/*
 * Reads and writes rows of the local "Stations" table and turns them into share text, per-day
 * forecast lists, nearest-station and per-state lists, and small summaries for display. Most
 * readers follow one pattern: open the station database through Database.openStationDatabase,
 * query a single row keyed by loc_id, read it, close the cursor, then close the database, so a
 * failed open or a missing row yields defaults such as "", a dash, zeros or null. Refreshes of
 * observations and forecasts go through Network.postWws and Station, gated by timestamps kept in
 * StationSettings and preferences (requiresUpdate, requiresUpdateSWX, resetLastUpdate). isNight
 * caches each station's sunrise and sunset per local date in StationSettings, and
 * processStationResult applies a JSON batch of station changes and records the highest UpdateNo it
 * saw.
 */
package com.calnerio.au_weather_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and declares no fields; shared state lives in Database.database,
 * StationSettings and the app preferences.
 */
public class StationData {
    /**
     * Builds the multi-line share text for one station: observation columns come from the loc_id
     * row, while today's forecast text and min/max come from the forecast_loc_id row through
     * getForecastForToday. Lines appear in a fixed order: name, temperature, forecast and Lo/Hi,
     * feels like, pressure, wind, gust, humidity, UV max, rain, recorded low/high, update time, UV
     * location block, sunrise/sunset, then a closing line. Returns "" when the database cannot be
     * opened or no row matches loc_id.
     */
    public static String getStationDetail(int loc_id, int forecast_loc_id, Context context) {
        StringBuilder stationDetail = new StringBuilder();
        // Degree sign followed by "C", appended after every Celsius value in the text.
        String deg = Character.toString('\u00b0') + "C";
        String windText = "";

        Cursor resultSet;
        if (Database.openStationDatabase(context)) {
            // The loc_id is written into the selection as a quoted literal; only the first
            // matching row is used below.
            resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "Timestamp", "Temp", "AppTemp", "DewPoint", "Humidity", "DeltaT", "WindDir", "Speed", "Gust", "SpeedKts", "GustKts", "Pressure", "Rain", "Low", "High", "Updated"}), "loc_id=\"" + loc_id + "\"", null, null, null, null);
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    // Three strings: forecast text, min and max; min and max already end in a
                    // degree sign without "C", and all three are "" when the forecast row is
                    // missing.
                    String[] todayForecast = getForecastForToday(context, forecast_loc_id);
                    stationDetail.append(Common.nullToDash(resultSet.getString(resultSet.getColumnIndex("STATION_NAME"))));

                    String forecastImage = todayForecast[0];
                    String min = todayForecast[1];
                    String max = todayForecast[2];

                    // Indexes used below: 0 is printed as the UV location, 1 as the maximum, 2 on
                    // the line after the location, and 3 is a dash-separated date.
                    String[] uvIndexInfo = UVindex.getUVvalues(loc_id, context);

                    // Temperature text is rounded to a whole number when it parses as a double;
                    // text that does not parse, such as a dash, stays unchanged because the
                    // exception is swallowed.
                    String fTemp = Common.nullToDash(resultSet.getString(resultSet.getColumnIndex("Temp")));
                    // The "null" comparison catches the literal word stored as text, which would
                    // otherwise reach parseDouble and be kept as it is.
                    if (fTemp != null && !isEqual(fTemp, "") && !isEqual(fTemp, "null")) {
                        try {
                            double dTemp = Double.parseDouble(fTemp);
                            // Math.round rounds half up: "23.5" becomes 24, "23.4" becomes 23 and
                            // "-0.5" becomes 0.
                            long lRounded = Math.round(dTemp);
                            fTemp = String.valueOf(lRounded);
                        } catch (Exception ignored) {
                        }
                    } else {
                        fTemp = "-";
                    }
                    stationDetail.append(" ").append(fTemp).append(deg).append(" ").append(forecastImage);

                    // Lo and Hi are each added only when the forecast row supplied a value, so a
                    // day with only a maximum prints just " Hi 31°".
                    if (!isEqual(min, "")) {
                        stationDetail.append(" Lo ").append(min);
                    }
                    if (!isEqual(max, "")) {
                        stationDetail.append(" Hi ").append(max);
                    }

                    // ---- feels like
                    stationDetail.append("\n");
                    // When this line is printed it is followed by an extra blank line that
                    // separates it from the pressure line.
                    String fAppTemp = Common.nullToDash(resultSet.getString(resultSet.getColumnIndex("AppTemp")));
                    if (fAppTemp != null && !fAppTemp.equals("")) {
                        stationDetail.append("Feels like ").append(fAppTemp).append(deg).append("\n");
                        stationDetail.append("\n");
                    }

                    // ---- pressure
                    String fPressure = Common.nullToDash(resultSet.getString(resultSet.getColumnIndex("Pressure"))) + "hPa";
                    // The column value is tested with "hPa" already attached, so a lone dash gives
                    // "-hPa" and the whole pressure line is left out.
                    if (!isEqual(fPressure, "-hPa")) {
                        stationDetail.append("Pressure ").append(fPressure).append("\n");
                    }

                    // ---- wind
                    String fWindSpeed = resultSet.getString(resultSet.getColumnIndex("Speed"));
                    String fWindSpeedKts = resultSet.getString(resultSet.getColumnIndex("SpeedKts"));
                    String fWindDir = resultSet.getString(resultSet.getColumnIndex("WindDir"));
                    // Speed "15", knots "8" and direction "NW" give "15 km/h  / 8 kts NW"; the two
                    // pieces each carry a space, hence the double space before the slash.
                    windText = Common.nullToDash(fWindSpeed) + " km/h ";
                    windText += " / " + Common.nullToDash(fWindSpeedKts) + " kts ";
                    windText += Common.nullToDash(fWindDir);
                    stationDetail.append("Wind ").append(windText).append("\n");

                    // ---- gust
                    String fGust = resultSet.getString(resultSet.getColumnIndex("Gust"));
                    String fGustKts = resultSet.getString(resultSet.getColumnIndex("GustKts"));
                    // Gust is printed unconditionally, so a missing value still shows a dash
                    // placeholder in both units.
                    stationDetail.append("Gust ").append(Common.nullToDash(fGust)).append(" km/h / ").append(Common.nullToDash(fGustKts)).append(" kts\n");

                    // ---- humidity
                    String fHumidity = resultSet.getString(resultSet.getColumnIndex("Humidity"));
                    stationDetail.append("Humidity ").append(Common.nullToDash(fHumidity)).append("%\n");

                    // ---- uv index
                    stationDetail.append("UV max ").append(uvIndexInfo[1]).append(" ").append(UVindex.getUVdescription(uvIndexInfo[1])).append("\n");

                    // ---- rain
                    String fRain = resultSet.getString(resultSet.getColumnIndex("Rain"));
                    // Rain total comes straight from the row, with "mm" appended and no rounding.
                    stationDetail.append("Rain since 9am: ").append(Common.nullToDash(fRain)).append("mm\n");

                    // ---- low

                    String fLow = resultSet.getString(resultSet.getColumnIndex("Low"));
                    // The recorded low line is skipped both for a null column and for a column
                    // holding exactly "-".
                    if (fLow != null && !fLow.equals("-")) {
                        stationDetail.append("Recorded low ").append(Common.nullToDash(fLow)).append(deg).append("\n");
                    }
                    // ---- high
                    String fHigh = resultSet.getString(resultSet.getColumnIndex("High"));
                    // Same rule as the low: null or a lone dash removes the recorded high line.
                    if (fHigh != null && !fHigh.equals("-")) {
                        stationDetail.append("Recorded high ").append(Common.nullToDash(fHigh)).append(deg).append("\n");
                    }

                    // ---- time
                    String fTimestamp = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("Timestamp")));
                    if (!fTimestamp.equals("")) {
                        stationDetail.append("BOM update: ").append(fTimestamp);
                    }

                    stationDetail.append("\n");

                    // ---- uv index
                    String timeDesc = "";
                    try {
                        // A date with three dash-separated parts a-b-c becomes " on c/b"; fewer
                        // parts or a null value throw, the error is logged and timeDesc stays "".
                        String[] uvTime = uvIndexInfo[3].split("-");
                        timeDesc = " on " + uvTime[2] + "/" + uvTime[1];
                    } catch (Exception ex) {
                        Common.logHandledError("getStationDetail: convert uv date:" + Common.nullToEmpty(uvIndexInfo[3]), ex);
                    }
                    // The UV location block is written only when a UV maximum exists, so stations
                    // without UV data end straight after the timestamp line.
                    if (!isEqual(uvIndexInfo[1], "")) {
                        stationDetail.append("\nUV Location: ").append(uvIndexInfo[0]).append("\n").append(uvIndexInfo[2]).append(timeDesc).append("\n\n");
                    }

                    // --- sunrise/set
                    double lat = resultSet.getDouble(resultSet.getColumnIndex("Lat"));
                    double lng = resultSet.getDouble(resultSet.getColumnIndex("Lon"));
                    String st_state = resultSet.getString(resultSet.getColumnIndex("State"));

                    // The calendar is set to the station's state time zone so sunrise, sunset and
                    // the zone label are in the station's local time, not the device's.
                    Calendar sunsetnow = Calendar.getInstance(Common.timeZoneForState(st_state));

                    SunRiseSet sunriseset = new SunRiseSet(sunsetnow, lat, lng);
                    // Short zone name, using the daylight-saving variant when daylight time is in
                    // effect at the calendar's current instant.
                    String tzDesc = " (" + sunsetnow.getTimeZone().getDisplayName(sunsetnow.getTimeZone().inDaylightTime(sunsetnow.getTime()), TimeZone.SHORT) + ")";
                    stationDetail.append("Sunrise: ~").append(sunriseset.sunriseTime()).append(tzDesc).append("\n");
                    stationDetail.append("Sunset: ~").append(sunriseset.sunsetTime()).append(tzDesc).append("\n\n");

                    // ---- watermark
                    stationDetail.append("Shared by Au Weather for Android");
                }
                // The cursor is closed only when the query returned one; the database is closed
                // whenever the open succeeded.
                resultSet.close();
            }
            Database.closeStationDatabase();
        }
        return stationDetail.toString();
    }

    /**
     * Returns one column of the station row as a string, or null when the database cannot be
     * opened or no row has this loc_id. columnName goes straight into the projection, so it has to
     * name an existing Stations column or the query fails.
     */
    public static String getStationColumn(int loc_id, String columnName, Context context) {
        String dbResult = null;
        Cursor resultSet;
        if (Database.openStationDatabase(context)) {
            resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", columnName}), "loc_id=\"" + loc_id + "\"", null, null, null, null);
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    dbResult = resultSet.getString(resultSet.getColumnIndex(columnName));
                }
                resultSet.close();
            }
            Database.closeStationDatabase();
        }
        return dbResult;
    }

    /**
     * Builds the multi-day forecast list for a station as maps with keys day, min, max, forecast,
     * detail and icon. Days 1 to 5 come from the station row's forecast_n, min_n and max_n
     * columns; a sixth entry is added only from the detailed Forecast record. Detailed text comes
     * from forecast_loc_id when that record exists, else from station_loc_id. Returns an empty
     * list when the database cannot be opened or the row is missing.
     */
    public static ArrayList getForecastList(Context context, int station_loc_id, int forecast_loc_id) {
        ArrayList forecastList = new ArrayList();

        Cursor resultSet;
        Common.logDebug("populateForecastData");
        if (!Database.openStationDatabase(context)) {
            Common.logDebug("populateForecastData: could not open database.");
        } else {
            // Reads every forecast column of the station_loc_id row; column names are looked up by
            // name below, so their order here is not relied on.
            resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "forecast_date", "min_0", "max_0", "min_1", "max_1", "forecast_0", "forecast_1", "forecast_2", "forecast_3", "forecast_4", "forecast_5", "min_2", "max_2", "min_3", "max_3", "min_4", "max_4", "min_5", "max_5", "forecast_6", "min_6", "max_6", "forecast_7", "min_7", "max_7"}), "loc_id=\"" + station_loc_id + "\"", null, null, null, null);
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("forecast_0")));

                    String station_state = resultSet.getString(resultSet.getColumnIndex("State"));
                    // Local time of the station's state, passed to isNight so the cached sunrise
                    // and sunset are refreshed for the station's own date.
                    Calendar now = Calendar.getInstance(Common.timeZoneForState(station_state));
                    // refreshes the saved sunrise/sunset for the station; forecast icons are always day icons
                    StationData.isNight(station_loc_id, now, context);

                    // ---- forecast
                    String min1 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("min_1"))).trim();
                    String max1 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("max_1"))).trim();

                    String min2 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("min_2"))).trim();
                    String max2 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("max_2"))).trim();

                    String min3 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("min_3"))).trim();
                    String max3 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("max_3"))).trim();

                    String min4 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("min_4"))).trim();
                    String max4 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("max_4"))).trim();

                    String min5 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("min_5"))).trim();
                    String max5 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("max_5"))).trim();

                    String forecast1 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("forecast_1")));
                    String forecast2 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("forecast_2")));
                    String forecast3 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("forecast_3")));
                    String forecast4 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("forecast_4")));
                    String forecast5 = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("forecast_5")));

                    // The false flag is passed for every day, matching the comment above about day
                    // icons.
                    int igif1 = Common.getForecastIcon(forecast1, false);
                    int igif2 = Common.getForecastIcon(forecast2, false);
                    int igif3 = Common.getForecastIcon(forecast3, false);
                    int igif4 = Common.getForecastIcon(forecast4, false);
                    int igif5 = Common.getForecastIcon(forecast5, false);

                    // Prefixing with "" turns a null column into the text "null", so the trim and
                    // Common.parseDate always receive a non-null string.
                    String updated = "" + resultSet.getString(resultSet.getColumnIndex("forecast_date"));
                    updated = updated.trim();
                    Calendar d = Common.parseDate(updated);

                    String day6_forecast_text = "";
                    String day5_forecast_text = "";
                    String day4_forecast_text = "";
                    String day3_forecast_text = "";
                    String day2_forecast_text = "";
                    String day1_forecast_text = "";

                    // The detailed forecast is looked up under forecast_loc_id first; when that
                    // record is absent the station's own loc_id is used instead.
                    Forecast forecast = new Forecast();
                    forecast.locationId = forecast_loc_id;
                    if (!forecast.existsInDatabase(context)) {
                        forecast.locationId = station_loc_id;
                    }
                    boolean loaded = forecast.load(context);
                    // Detailed text is used only when the record loads and isFreshForUi accepts
                    // it; otherwise every detail stays "" and no sixth-day entry is produced.
                    if (loaded && forecast.isFreshForUi()) {
                        Common.logDebug("using fresh detailed forecast");
                        if (forecast.day1 != null) {
                            day1_forecast_text = Common.nullToEmpty(forecast.day1);
                        }
                        if (forecast.day2 != null) {
                            day2_forecast_text = Common.nullToEmpty(forecast.day2);
                        }
                        if (forecast.day3 != null) {
                            day3_forecast_text = Common.nullToEmpty(forecast.day3);
                        }
                        if (forecast.day4 != null) {
                            day4_forecast_text = Common.nullToEmpty(forecast.day4);
                        }
                        if (forecast.day5 != null) {
                            day5_forecast_text = Common.nullToEmpty(forecast.day5);
                        }
                        if (forecast.day6 != null) {
                            day6_forecast_text = Common.nullToEmpty(forecast.day6);
                        }
                    }

                    String day6_name = "";
                    String day5_name = "";
                    String day4_name = "";
                    String day3_name = "";
                    String day2_name = "";
                    String day1_name = "";

                    // ---- Day 1
                    d.add(Calendar.DAY_OF_MONTH, 1);
                    // d is advanced before naming, so day 1 is one day after forecast_date; if
                    // forecast_date falls on a Monday, day 1 is named from Tuesday, cut to its
                    // first three characters. The advance happens even when no name is set, so
                    // later days keep their offsets.
                    if (d != null && (!min1.equals("") || !max1.equals("") || !forecast1.equals(""))) {
                        day1_name = Common.dayName(d).substring(0, 3);
                    }
                    // add degrees symbol
                    if (!min1.equals("")) {
                        // Non-empty values are run through Common.padLeft with width 2 and end
                        // with the degreesign string resource; empty values stay empty so the
                        // entry shows no figure.
                        min1 = Common.padLeft(min1, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }
                    if (!max1.equals("")) {
                        max1 = Common.padLeft(max1, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }

                    // ---- Day 2
                    d.add(Calendar.DAY_OF_MONTH, 1);
                    // Second day: d now stands two days after forecast_date, and the name is set
                    // only when the day has a min, max or summary.
                    if (d != null && (!min2.equals("") || !max2.equals("") || !forecast2.equals(""))) {
                        day2_name = Common.dayName(d).substring(0, 3);
                    }
                    if (!min2.equals("")) {
                        min2 = Common.padLeft(min2, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }
                    if (!max2.equals("")) {
                        max2 = Common.padLeft(max2, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }

                    // ---- Day 3
                    d.add(Calendar.DAY_OF_MONTH, 1);
                    // Third day: three days after forecast_date, with the same rule for setting a
                    // name.
                    if (d != null && (!min3.equals("") || !max3.equals("") || !forecast3.equals(""))) {
                        day3_name = Common.dayName(d).substring(0, 3);
                    }
                    // add degrees symbol
                    if (!min3.equals("")) {
                        min3 = Common.padLeft(min3, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }
                    if (!max3.equals("")) {
                        max3 = Common.padLeft(max3, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }

                    // ---- Day 4
                    d.add(Calendar.DAY_OF_MONTH, 1);
                    // Fourth day: four days after forecast_date.
                    if (d != null && (!min4.equals("") || !max4.equals("") || !forecast4.equals(""))) {
                        day4_name = Common.dayName(d).substring(0, 3);
                    }
                    // add degrees symbol
                    if (!min4.equals("")) {
                        min4 = Common.padLeft(min4, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }
                    if (!max4.equals("")) {
                        max4 = Common.padLeft(max4, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }

                    // ---- Day 5
                    d.add(Calendar.DAY_OF_MONTH, 1);
                    // Fifth day: five days after forecast_date.
                    if (d != null && (!min5.equals("") || !max5.equals("") || !forecast5.equals(""))) {
                        day5_name = Common.dayName(d).substring(0, 3);
                    }
                    if (!min5.equals("")) {
                        min5 = Common.padLeft(min5, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }
                    if (!max5.equals("")) {
                        max5 = Common.padLeft(max5, 2) + context.getString(com.calnerio.au_weather_retro.R.string.degreesign);
                    }

                    // ---- Day 6
                    d.add(Calendar.DAY_OF_MONTH, 1);
                    // The first test is false in every case, so the sixth day is named only when
                    // detailed day-6 text exists; d is six days after forecast_date here.
                    if (d != null && (!"".equals("") || !day6_forecast_text.equals(""))) {
                        day6_name = Common.dayName(d).substring(0, 3);
                    }

                    // ---- Day 1 - (=Today)
                    if (!forecast1.equals("")) {
                        // An entry is added only when the summary text for the day is non-empty;
                        // min, max and the day name may still be blank.
                        addForecastEntry(forecastList, day1_name, min1, max1, forecast1, igif1, day1_forecast_text);
                    }

                    // ---- Day 2
                    if (!forecast2.equals("")) {
                        addForecastEntry(forecastList, day2_name, min2, max2, forecast2, igif2, day2_forecast_text);
                    }

                    // ---- Day 3
                    if (!forecast3.equals("")) {
                        addForecastEntry(forecastList, day3_name, min3, max3, forecast3, igif3, day3_forecast_text);
                    }

                    // ---- Day 4
                    if (!forecast4.equals("")) {
                        addForecastEntry(forecastList, day4_name, min4, max4, forecast4, igif4, day4_forecast_text);
                    }

                    // ---- Day 5
                    if (!forecast5.equals("")) {
                        addForecastEntry(forecastList, day5_name, min5, max5, forecast5, igif5, day5_forecast_text);
                    }

                    // Day 6
                    if (!"".equals("") || !day6_forecast_text.equals("")) {
                        // The sixth entry has empty min, max and summary, and its icon is derived
                        // from the detailed text instead.
                        addForecastEntry(forecastList, day6_name, "", "", "", Common.getForecastIcon(day6_forecast_text, false), day6_forecast_text);
                    }

                    Common.logDebug("Forecast hash map built.");
                }
                // Cursor closed before the database, as in the other readers.
                resultSet.close();
            }
            Database.closeStationDatabase();
        }
        return forecastList;
    }

    /**
     * Lists nearby stations as maps with loc_id, capitalised station name and distance in
     * kilometres. Rows are ordered by a rough score computed in SQL, then the real distance is
     * taken with Location.distanceTo. The nearest row is added whatever its distance; later rows
     * are added while under 75 km, and the walk stops after 10 rows or once a row is more than 75
     * km away.
     */
    public static ArrayList searchNearestLocations(Location fromLocation, Context context) {
        ArrayList locationList = new ArrayList();
        Common.logDebug("searchNearestLocations: from location lat=" + fromLocation.getLatitude() + " lon=" + fromLocation.getLongitude());

        @SuppressWarnings({"StringBufferReplaceableByString", "StringConcatenationInLoop"})
        StringBuilder dBuffer = new StringBuilder();
        // The score adds the squared latitude difference scaled by 69.1 to the squared longitude
        // difference scaled by 53.0. A row 1 degree north scores 4774.81 and one 1 degree east
        // scores 2809. It is used only to order rows, never as a distance.
        dBuffer.append("((")
                .append(69.1)
                .append(" * (")
                .append(fromLocation.getLatitude())
                .append("-Lat))*(")
                .append(69.1)
                .append(" * (")
                .append(fromLocation.getLatitude())
                .append("-Lat))+ (")
                .append(53.0)
                .append(" * (")
                .append(fromLocation.getLongitude())
                .append("-Lon))*(")
                .append(53.0)
                .append(" * (")
                .append(fromLocation.getLongitude())
                .append("-Lon)))");
        Common.logDebug("searchNearestLocations: delta query=" + dBuffer.toString());

        Cursor resultSet;
        double distance;

        if (Database.openStationDatabase(context)) {
            // Rows marked Forecast 'X' are left out; the score column is aliased Delta and used as
            // the ascending sort.
            resultSet = Database.database.query("Stations", (new String[]{"_id", "loc_id", "STATION_NAME", "Lat", "Lon", dBuffer.toString() + " Delta"}), "Forecast<>'X'", null, null, null, "Delta");
            if (resultSet != null) {
                resultSet.moveToFirst();
                int i = 1;
                do {
                    // ---- check it is within distance
                    double stationLatitude = resultSet.getDouble(resultSet.getColumnIndex("Lat"));
                    double stationLongitude = resultSet.getDouble(resultSet.getColumnIndex("Lon"));
                    int loc_id = resultSet.getInt(resultSet.getColumnIndex("loc_id"));
                    String name = resultSet.getString(resultSet.getColumnIndex("STATION_NAME"));
                    // Location needs a provider name; "me" is only a label for a point built from
                    // stored coordinates.
                    Location thisLocation = new Location("me");
                    thisLocation.setLatitude(stationLatitude);
                    thisLocation.setLongitude(stationLongitude);
                    // distanceTo gives metres as a float, so 12345 m becomes 12.345 km.
                    distance = fromLocation.distanceTo(thisLocation) / 1000.0F; // returns meters, so divide to km
                    // With the nearest station 120 km away it is still returned, and the loop then
                    // stops because the distance exceeds 75.
                    if (i == 1 || distance < 75) { // ---- Always return the nearest station
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("loc_id", loc_id);
                        item.put("station", Common.capitaliseWords(name));
                        item.put("distance", distance);
                        locationList.add(item);
                    }
                    i++;
                } while (i <= 10 && distance <= 75 && resultSet.moveToNext());
                resultSet.close();
            }
            Database.closeStationDatabase();
        }

        return locationList;
    }

    /**
     * Lists every station of one state that is not marked Forecast 'X', sorted by name without
     * regard to case, as maps holding loc_id and the capitalised station name.
     */
    public static ArrayList getStationsByState(String state_code, Context context) {
        ArrayList locationList = new ArrayList();
        Cursor resultSet;

        if (Database.openStationDatabase(context)) {
            @SuppressWarnings("StringBufferReplaceableByString")
            StringBuilder sQuery = new StringBuilder();
            sQuery.append("SELECT _id, loc_id, STATION_NAME, Lat,Lon, State FROM Stations WHERE State=?").append(" AND Forecast<>'X' ORDER BY STATION_NAME  COLLATE NOCASE");

            // The state is bound as a parameter; String.valueOf turns a null code into the text
            // "null".
            resultSet = Database.database.rawQuery(sQuery.toString(), new String[]{String.valueOf(state_code)});
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    do {
                        int loc_id = resultSet.getInt(resultSet.getColumnIndex("loc_id"));
                        String name = resultSet.getString(resultSet.getColumnIndex("STATION_NAME"));
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("loc_id", loc_id);
                        item.put("station", Common.capitaliseWords(name));
                        locationList.add(item);
                    } while (resultSet.moveToNext());
                }
                resultSet.close();
            }
            Database.closeStationDatabase();
        }

        return locationList;
    }


    /**
     * Returns the last_update preference as a Calendar, or null when the preference is absent or
     * holds 0.
     */
    public static Calendar getLastUpdate(Context context) {
        long updatedLong = Common.getPrefLong("last_update", context, 0);
        Calendar c = null;
        if (updatedLong != 0) {
            c = Calendar.getInstance();
            c.setTimeInMillis(updatedLong);
        }
        return c;
    }

    /**
     * Moves last_update back by the update interval plus 2 minutes so the next requiresUpdate
     * check for this station reports it as due. With the default interval of 30, the stored time
     * is 32 minutes ago, while requiresUpdate only skips updates newer than 29 minutes.
     */
    public static void resetLastUpdate(Context context, int loc_id) {
        int updateInterval = Common.getPrefInt("update_interval", context, 30);
        Common.logDebug("resetLastUpdate");
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.add(Calendar.MINUTE, (updateInterval + 2) * -1);
        long lastUpdate = tempCalendar.getTimeInMillis();
        Common.setPrefLong("last_update", lastUpdate, context);
        // The same value is stored in the global preference and in this station's own last_update
        // setting, which requiresUpdate reads.
        StationSettings.saveSetting(context, loc_id, "last_update", "" + lastUpdate);
    }

    /**
     * Links a station to a separate forecast location: the station row is marked Forecast 'Y', a
     * new row for forecast_loc_id is inserted with Forecast 'X', and forecast_loc_id is saved in
     * the station's settings. The 'X' mark keeps the inserted row out of searchNearestLocations
     * and getStationsByState.
     */
    public static void updateStationForecastLocation(Context context, int loc_id, int forecast_loc_id, String name, String state, double lat, double lng) {
        if (!Database.openStationDatabase(context)) {
            Common.logWarning("stationForecastLocationUpdate: could not open database.");
        } else {
            @SuppressWarnings("StringBufferReplaceableByString")
            StringBuilder sQuery;

            sQuery = new StringBuilder();
            sQuery.append("UPDATE Stations SET Forecast='Y' WHERE loc_id='").append(loc_id).append("'");
            Database.database.execSQL(sQuery.toString());
            sQuery = new StringBuilder();
            sQuery.append("INSERT INTO Stations (_id,loc_id,STATION_NAME,Sname,Forecast,State,Lat,Lon)");
            sQuery.append(" VALUES(");
            // The new _id is the current maximum plus 2, and loc_id, latitude and longitude are
            // written as quoted literals.
            sQuery.append("'")
                    .append(Database.getMaxId("Stations") + 2)
                    .append("',")
                    .append("'")
                    .append(forecast_loc_id)
                    .append("',")
                    .append("?,")
                    .append("?,")
                    .append("'X'")
                    .append(",")
                    .append("?,")
                    .append("'")
                    .append(lat)
                    .append("',")
                    .append("'")
                    .append(lng)
                    .append("')");
            // The three placeholders receive the name twice, for STATION_NAME and Sname, then the
            // state; String.valueOf turns null into the text "null".
            Database.database.execSQL(sQuery.toString(), new Object[]{String.valueOf(name), String.valueOf(name), String.valueOf(state)});
            Database.closeStationDatabase();
            // The setting is saved after the database is closed and only when the open succeeded.
            StationSettings.saveSetting(context, loc_id, "forecast_loc_id", "" + forecast_loc_id);
        }
    }

    /**
     * Appends one forecast day as a map; the icon is stored as an Integer and the other values as
     * strings.
     */
    private static void addForecastEntry(ArrayList forecastList, String day, String min, String max, String forecast, int icon, String fulltext) {
        HashMap<String, Object> forecastEntry = new HashMap<>();
        forecastEntry.put("day", day);
        forecastEntry.put("min", min);
        forecastEntry.put("max", max);
        forecastEntry.put("forecast", forecast);
        forecastEntry.put("detail", fulltext);
        forecastEntry.put("icon", icon);
        forecastList.add(forecastEntry);
    }

    /**
     * True when the station's last_fc_update is six or more hours old; a missing value defaults
     * to the threshold and so counts as stale.
     */
    public static boolean isForecastStale(int loc_id) {
        Calendar oldCalendar = Calendar.getInstance();
        Common.logDebug("isForecastStale: more than 6 hours last updated check");
        oldCalendar.add(Calendar.HOUR, -6);
        String sLastUpdate = StationSettings.getSetting(loc_id, "last_fc_update", String.valueOf(oldCalendar.getTimeInMillis()));
        // A stored value that is not a whole number makes parseLong throw NumberFormatException to
        // the caller.
        long updated = Long.parseLong(sLastUpdate);
        boolean isStale = true;
        if (updated > oldCalendar.getTimeInMillis()) {
            if (Common.logEnabled) {
                Log.i("Au_Weather Retro", "isForecastStale: not stale - last update less than  12 hours ago (updated=" + updated + " > (now-12 hours)=" + oldCalendar.getTimeInMillis() + ")");
            }
            isStale = false;
        }
        return isStale;
    }

    /**
     * Requests current observations for loc_id and passes a non-empty reply to
     * Station.handleObservationResult. Returns false only when there is no connection; when
     * connected it returns true even if the reply body is empty.
     */
    public static boolean loadObservation(int loc_id, Context context) {
        boolean result = false;
        if (!Common.isConnected(context)) {
            Common.logDebug("loadObservationLocId: No connection: not updating observation data.");
        } else { // is connected
            Common.logInfo("loadObservationLocId: " + loc_id);
            // Request body is a small JSON object, for loc_id 1234 it is {"location":1234}.
            String data = "{\"location\":" + loc_id + "}";
            NetworkRequestResult stationData = Network.postWws("/UpdateService.svc" + "/obs", data, context);
            // Relies on postWws returning a result whose body is not null; an empty body skips
            // parsing.
            if (!stationData.body.equals("")) {
                Station.handleObservationResult(stationData.body, loc_id, context);
            }
            result = true;
        }

        return result;
    }

    /**
     * Says whether the time in d is before sunrise or after sunset at the station, with times held
     * as hour*100+minute integers, e.g. 14:07 is 1407. Sunrise and sunset are cached in the
     * "sunsetrise" setting: slot 0 holds the date they were computed for, slots 1 and 2 hold the
     * times.
     */
    public static boolean isNight(int loc_id, Calendar d, Context context) {
        // Starting values; the cached branch resets sunrise to 600, so a failed sunrise parse
        // leaves 600 and a failed sunset parse leaves 1800.
        int sunrise = 0;
        int sunset = 1800;

        Calendar nowYesterday = (Calendar) d.clone();
        nowYesterday.add(Calendar.DATE, -1);

        String prefsKey = "sunsetrise";
        // The default is yesterday's date, so a station without a cache never matches today and
        // goes to the calculation branch.
        String sSavedDate = StationSettings.getSetting(loc_id, prefsKey, Common.formatDate(nowYesterday));
        String sNow = Common.formatDate(d);

        int nowMilitary = d.get(Calendar.HOUR_OF_DAY) * 100 + d.get(Calendar.MINUTE);

        Common.logDebug("isNight: yesterday=" + sSavedDate + "; today=" + sNow);

        if (sSavedDate.equals(sNow)) {
            Common.logDebug("isNight: using saved day/night for loc_id=" + loc_id);
            sunrise = 600;
            try {
                String sSunrise = StationSettings.getSetting(loc_id, prefsKey, 1, "600");
                String sSunset = StationSettings.getSetting(loc_id, prefsKey, 2, "1800");
                sunrise = Integer.parseInt(sSunrise);
                sunset = Integer.parseInt(sSunset);
            } catch (Exception ex) {
                Common.logHandledError("isNight: convert saved value error...", ex);
            }
        } else {
            Common.logDebug("isNight: calculating new sunrise/set for loc_id=" + loc_id);
            // getStationLocation gives null when no row is found or either coordinate is zero, so
            // this branch needs a station with stored non-zero coordinates.
            Location lStation = StationData.getStationLocation(loc_id, context);
            SunRiseSet sunriseset = new SunRiseSet(d, lStation.getLatitude(), lStation.getLongitude());
            double dRiseMil, dLocalRise;
            // The sunrise fraction of a day times 24 gives hours, wrapped into 0 to 24. A fraction
            // of 0.2625 gives 6.3 hours, the 0.3 fraction rounds to 18 minutes, and sunrise
            // becomes 618.
            dRiseMil = (sunriseset.sunriseFraction(sunriseset.julianCenturies)) * 24; // result is in hours
            if (dRiseMil < 0) {
                dRiseMil += 24;
            }
            if (dRiseMil > 24) {
                dRiseMil -= 24;
            }
            double dFraction = dRiseMil - (int) dRiseMil;
            long lMinutes = Math.round(dFraction * 60);
            // Rounding can produce 60 minutes: 6.995 hours gives 59.7, rounded to 60, so minutes
            // reset to 0 and the hour moves up, giving 700 instead of 660.
            if (lMinutes == 60) {
                lMinutes = 0;
                dRiseMil += 1;
            }
            // The whole hours are truncated before being scaled, so 6.3 hours gives 600 + 18.
            dLocalRise = (int) dRiseMil * 100 + lMinutes;
            // Sunset uses the same steps: a fraction of 0.8125 is 19.5 hours, 30 minutes, so
            // sunset is 1930.
            double dSetMil = (sunriseset.sunsetFraction(sunriseset.julianCenturies)) * 24; // result is in hours
            if (dSetMil < 0) {
                dSetMil += 24;
            }
            if (dSetMil > 24) {
                dSetMil -= 24;
            }
            lMinutes = Math.round((dSetMil - (int) dSetMil) * 60);
            if (lMinutes == 60) {
                lMinutes = 0;
                dSetMil += 1;
            }
            sunset = (int) ((int) dSetMil * 100 + lMinutes);
            sunrise = (int) dLocalRise;
            // Date and both times are saved together, so later calls on the same local date reuse
            // them without recomputing.
            StationSettings.saveSetting(context, loc_id, prefsKey, sNow);
            StationSettings.saveSetting(context, loc_id, prefsKey, 1, "" + sunrise);
            StationSettings.saveSetting(context, loc_id, prefsKey, 2, "" + sunset);
            Common.logDebug("isNight: saved for loc_id=" + loc_id + ": today=" + sNow + "; sunrise=" + sunrise + "; " + sunset);
        }

        Common.logDebug("isNight: using for loc_id=" + loc_id + ": now=" + nowMilitary + "; sunrise=" + sunrise + "; " + sunset);

        boolean isNight = false;
        // Comparisons are strict, so the exact sunrise and sunset minutes count as day; at 545
        // with sunrise 618 the result is night.
        if (nowMilitary < sunrise || nowMilitary > sunset) {
            isNight = true;
        }
        return isNight;
    }

    /**
     * Adds a station with fixed default coordinates and Forecast ":" through addStationAt.
     */
    public static boolean addStation(Context context, String sLoc_id, String sAid, String sStationName, String sShortName, String sCode, String sState) {
        return addStationAt(context, sLoc_id, sAid, sStationName, sShortName, sCode, sState, -34.05, 150.98, ":");
    }

    /**
     * Inserts a station row when no row has this loc_id, with _id set to the current maximum plus
     * 1. Returns true when the row was inserted or already existed, and false when the database
     * cannot be opened or an exception is caught. An existing row is left untouched, so new
     * coordinates or names passed here are ignored for it.
     */
    static boolean addStationAt(Context context, String sLoc_id, String sAid, String sStationName, String sShortName, String sCode, String sState, double lat, double lng, String sForecast) {
        boolean result = false;
        ContentValues theValues;
        long iRow;

        if (!Database.openStationDatabase(context)) {
            Common.logWarning("stationAdd: could not open database");
        } else {

            Common.logDebug("stationAdd: loc_id=" + sLoc_id);

            try {
                String sWhereClause = "loc_id=\"" + sLoc_id + "\"";
                Common.logDebug("stationAdd: where " + sWhereClause);
                if (!Database.recordExists("Stations", sWhereClause, context)) {

                    theValues = new ContentValues();
                    int newId = Database.getMaxId("Stations", "_id") + 1;
                    theValues.put("_id", String.valueOf(newId));
                    theValues.put("loc_id", sLoc_id);
                    theValues.put("AID", sAid);
                    theValues.put("STATION_NAME", sStationName);
                    theValues.put("Sname", sShortName);
                    theValues.put("Code", sCode);
                    theValues.put("State", sState);
                    theValues.put("Lat", lat);
                    theValues.put("Lon", lng);
                    theValues.put("Forecast", sForecast);
                    // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails;
                    // the value is only logged.
                    iRow = Database.database.insert("Stations", null, theValues);
                    Common.logDebug("checkAddStation: _inserted row=" + iRow + "; _id(mx)=" + newId + "; loc_id=" + sLoc_id);
                    result = true;
                } else {
                    Common.logDebug("checkAddStation: station exists loc_id=" + sLoc_id);
                    result = true; // really it exists, or has just been added
                }
            } catch (Exception eIn) {

                Common.logHandledError("checkAddStation", eIn);

            }

            Database.closeStationDatabase();
        }
        return result;
    }

    /**
     * Plain String.equals, so a must not be null or the call throws NullPointerException.
     */
    private static boolean isEqual(String a, String b) {
        return a.equals(b);
    }

    /**
     * Builds a shorter message from the same station row as getStationDetail, in a different
     * order: temperature with Lo/Hi, forecast text on its own line, wind, gust, pressure,
     * humidity, feels like, UV, rain, low/high, update time, UV location, sunrise/sunset and a
     * closing line. Returns "" when the database cannot be opened, and the database is closed even
     * when no row matches.
     */
    public static String getSwxMessage(int loc_id, int forecast_loc_id, Context context) {
        Common.logDebug("Building SWX message...");
        StringBuilder messageBuffer = new StringBuilder("");
        String deg = Character.toString('\u00b0') + "C";
        Cursor resultSet;
        if (!Database.openStationDatabase(context)) {
            return "";
        }

        resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "Timestamp", "Temp", "AppTemp", "DewPoint", "Humidity", "DeltaT", "WindDir", "Speed", "Gust", "SpeedKts", "GustKts", "Pressure", "Rain", "Low", "High", "Updated"}), "loc_id=\"" + loc_id + "\"", null, null, null, null);
        if (resultSet != null) {
            if (resultSet.moveToFirst()) {
                // ---- indices
                // 0 - _id
                // 1 - STATION_NAME
                // 2 - Lat
                // 3 - Lon
                // 4 - SName
                // 5 - State
                // 6 - Timestamp
                // 7 - Temp
                // 8 - AppTemp
                // 9 - DewPoint
                // 10- Humidity
                // 11- DeltaT
                // 12- WindDir
                // 13- Speed
                // 14- Gust
                // 15- SpeedKts
                // 16- GustKts
                // 17- Pressure
                // 18- Rain
                // 19- Low
                // 20- High
                // 21- Updated

                // ---- forecast 0, min, max
                String[] todayForecast = getForecastForToday(context, forecast_loc_id);
                resultSet.getColumnIndex("STATION_NAME");
                // Forecast text sits on its own line below the temperature line here, unlike the
                // share text.
                String forecastImage = todayForecast[0];

                String min = todayForecast[1];
                String max = todayForecast[2];

                // ---- uv index
                String[] uvIndexInfo = UVindex.getUVvalues(loc_id, context);

                // ---- current conditions
                // ---- temperature
                String fTemp = Common.nullToDash(resultSet.getString(resultSet.getColumnIndex("Temp")));
                // Same rounding as in getStationDetail: "18.6" becomes 19, and unparseable text is
                // kept.
                if (fTemp != null && !isEqual(fTemp, "") && !isEqual(fTemp, "null")) {
                    try {
                        double dTemp = Double.parseDouble(fTemp);
                        long lRounded = Math.round(dTemp);
                        fTemp = String.valueOf(lRounded);
                    } catch (Exception ignored) {
                    }
                } else {
                    fTemp = "-"; // appended with degrees below
                }

                // The trailing space stays even when neither Lo nor Hi follows.
                messageBuffer.append(fTemp).append(deg).append(" ");

                if (!isEqual(min, "")) {
                    messageBuffer.append(" Lo ").append(min);
                }
                if (!isEqual(max, "")) {
                    messageBuffer.append(" Hi ").append(max);
                }

                messageBuffer.append("\n");

                // ---- weather description
                messageBuffer.append(forecastImage).append("\n");

                // ---- wind
                String fWindSpeed = resultSet.getString(resultSet.getColumnIndex("Speed"));
                String fWindSpeedKts = resultSet.getString(resultSet.getColumnIndex("SpeedKts"));
                String fWindDir = resultSet.getString(resultSet.getColumnIndex("WindDir"));
                String windText = Common.nullToDash(fWindSpeed) + " km/h ";
                windText += " / " + Common.nullToDash(fWindSpeedKts) + " kts ";
                windText += Common.nullToDash(fWindDir);
                messageBuffer.append("Wind ").append(windText).append("\n");

                // ---- gust
                String fGust = resultSet.getString(resultSet.getColumnIndex("Gust"));
                String fGustKts = resultSet.getString(resultSet.getColumnIndex("GustKts"));
                messageBuffer.append("Gust ").append(Common.nullToDash(fGust)).append(" km/h / ").append(Common.nullToDash(fGustKts)).append(" kts\n");

                // ---- pressure
                String fPressure = Common.nullToDash(resultSet.getString(resultSet.getColumnIndex("Pressure"))) + "hPa";
                // A lone dash in the pressure column again removes the line.
                if (!isEqual(fPressure, "-hPa")) {
                    messageBuffer.append("Pressure ").append(fPressure).append("\n");
                }

                // ---- humidity
                String fHumidity = resultSet.getString(resultSet.getColumnIndex("Humidity"));
                messageBuffer.append("Humidity ").append(Common.nullToDash(fHumidity)).append("%\n");

                // ---- feels like
                String fAppTemp = Common.nullToDash(resultSet.getString(resultSet.getColumnIndex("AppTemp")));
                // Unlike getStationDetail, no blank line follows the feels-like value.
                if (fAppTemp != null && !fAppTemp.equals("")) {
                    messageBuffer.append("Feels like ").append(fAppTemp).append(deg).append("\n");
                }
                // ---- uv index
                messageBuffer.append("UV max ").append(uvIndexInfo[1]).append(" ").append(UVindex.getUVdescription(uvIndexInfo[1])).append("\n");

                // ---- rain
                String fRain = resultSet.getString(resultSet.getColumnIndex("Rain"));
                messageBuffer.append("Rain since 9am: ").append(Common.nullToDash(fRain)).append("mm\n");
                // ---- low
                String fLow = resultSet.getString(resultSet.getColumnIndex("Low"));
                // Null or a lone dash skips the recorded low, as in the share text.
                if (fLow != null && !fLow.equals("-")) {
                    messageBuffer.append("Recorded low ").append(Common.nullToDash(fLow)).append(deg).append("\n");
                }
                // ---- high
                String fHigh = resultSet.getString(resultSet.getColumnIndex("High"));
                if (fHigh != null && !fHigh.equals("-")) {
                    messageBuffer.append("Recorded high ").append(Common.nullToDash(fHigh)).append(deg).append("\n");
                }
                // ---- time
                String fTimestamp = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("Timestamp")));
                if (!fTimestamp.equals("")) {
                    messageBuffer.append("BOM update: ").append(fTimestamp);
                }
                messageBuffer.append("\n");

                // ---- UV index
                StringBuilder timeDesc = new StringBuilder("");
                try {
                    // The same a-b-c to " on c/b" conversion, built in a StringBuilder; failures
                    // are logged and leave it empty.
                    String[] uvTime = uvIndexInfo[3].split("-");
                    timeDesc.append(" on ").append(uvTime[2]).append("/").append(uvTime[1]);
                } catch (Exception ex) {
                    Common.logHandledError("getStationDetail: convert uv date:" + Common.nullToEmpty(uvIndexInfo[3]), ex);
                }
                if (!isEqual(uvIndexInfo[1], "")) {
                    messageBuffer.append("\nUV Location: ").append(uvIndexInfo[0]).append("\n").append(uvIndexInfo[2]).append(timeDesc).append("\n\n");
                }

                // ---- sunrise/set

                double lat = resultSet.getDouble(resultSet.getColumnIndex("Lat"));
                double lng = resultSet.getDouble(resultSet.getColumnIndex("Lon"));
                String st_state = resultSet.getString(resultSet.getColumnIndex("State"));
                // Station-local calendar so the sunrise/sunset times and zone label match the
                // station's state.
                Calendar now = Calendar.getInstance(Common.timeZoneForState(st_state));

                SunRiseSet sunriseset = new SunRiseSet(now, lat, lng);
                String tzDesc = " (" + now.getTimeZone().getDisplayName(now.getTimeZone().inDaylightTime(now.getTime()), TimeZone.SHORT) + ")";
                messageBuffer.append("Sunrise: ~").append(sunriseset.sunriseTime()).append(tzDesc).append("\n");
                messageBuffer.append("Sunset: ~").append(sunriseset.sunsetTime()).append(tzDesc).append("\n\n");

                // ---- watermark
                messageBuffer.append("by Au Weather for Android");

            }
            resultSet.close();
        }

        // Closed outside the cursor check, so a query that returns no cursor still releases the
        // database.
        Database.closeStationDatabase();
        return messageBuffer.toString();
    }

    /**
     * Opens a chart page in the browser for a station, posting the station id, the requested hours
     * and the station's UTC offset. The station is loaded through Station with Common.appContext;
     * if loading fails a short toast is shown and nothing opens.
     */
    public static void openStationChart(int loc_id, String hours, Context context) {
        Station s = new Station(loc_id);
        if (!s.loadStation(Common.appContext, true)) {
            Toast.makeText(Common.appContext, "Could not load station details", Toast.LENGTH_SHORT).show();
            return;
        }
        Calendar c = Calendar.getInstance(Common.timeZoneForState(s.state));
        int mGMTOffset = c.get(Calendar.ZONE_OFFSET);
        // The offset includes daylight saving at the current instant, so a station's offset moves
        // by one hour across a DST change.
        mGMTOffset = c.get(Calendar.DST_OFFSET) + mGMTOffset; // add any DST offset for station location
        // ---- sample tz offset values
        // GMT -5 = -18000000
        // GMT +10 = 36000000
        double mGMTOffsetHours = mGMTOffset / 60000.0 / 60.0;
        Common.logInfo("openStationChart: Opening history - station GMT offset=" + mGMTOffsetHours);
        Common.logArray("openStationHistory", new String[]{String.valueOf(loc_id), hours, String.valueOf(mGMTOffsetHours)});

        // The body is an object-like text with unquoted keys; hours is inserted without quotes, so
        // it has to be numeric text for the result to read as a number.
        String postData = "{" + "loc_id:\"" + loc_id + "\", " + "hours" + " : " + hours + ", " + "offset" + ": " + mGMTOffsetHours + "}";
        String urlString = "https://weather-service.example/auweather/chart.aspx";
        Common.openBrowser(urlString, "station:" + loc_id, postData, context);
    }

    /**
     * Applies a JSON array of station changes to the table. Each object must carry every key read
     * below; a missing key throws JSONException, which stops the rest of the batch, shows a toast
     * and skips saving lastupdateno, while changes already applied stay. Actions are tested one by
     * one, so unknown actions are ignored.
     */
    static void processStationResult(String result, Context context) {
        try {
            Common.logDebug("updateStationsTask: Query result: " + result);
            JSONArray stations = new JSONArray(result);
            int lastUpdateNo = 0;
            for (int index = 0; index < stations.length(); index++) {
                JSONObject station = stations.getJSONObject(index);
                String action = station.getString("Action");
                // The highest UpdateNo among objects read so far; it is kept across all actions,
                // including ignored ones.
                lastUpdateNo = Math.max(lastUpdateNo, station.getInt("UpdateNo"));
                int loc_id = station.getInt("LocId");
                int new_loc_id = station.getInt("NewLocId");
                String sAid = station.getString("AID");
                String sNewAid = station.getString("NewAID");
                String sStationName = station.getString("Name");
                String sShortName = station.getString("SName");
                String sCode = station.getString("Code");
                String sState = station.getString("State");
                String sForecast = station.getString("Forecast");
                double lat = station.getDouble("Lat");
                double lng = station.getDouble("Lon");
                Common.logDebug("processStationResult: action=" + action + " loc_id=" + loc_id);
                if (action.equals("add") || action.equals("new")) {
                    // "add" and "new" both insert with the sent Forecast flag; an existing row for
                    // loc_id is left unchanged.
                    addStationAt(context, String.valueOf(loc_id), sAid, sStationName, sShortName, sCode, sState, lat, lng, sForecast);
                }
                if (action.equals("update")) {
                    if (!Database.openStationDatabase(context)) {
                        Common.logWarning("updateStation: Could not open db");
                    } else {
                        // Joined only for the log line that follows.
                        String sDetail = loc_id + "|" + new_loc_id + sAid + sNewAid + sStationName + sShortName + sCode + sState + lat + lng;
                        Common.logInfo("updateStation: loc_id=" + loc_id + " :" + sDetail);
                        ContentValues theValues = new ContentValues();
                        // AID is rewritten only when the sent new value differs from the old one.
                        if (sAid != null && !isEqual(sAid, sNewAid)) {
                            theValues.put("AID", sNewAid);
                        }
                        theValues.put("STATION_NAME", sStationName);
                        theValues.put("Sname", sShortName);
                        theValues.put("Code", sCode);
                        theValues.put("State", sState);
                        theValues.put("Lat", lat);
                        theValues.put("Lon", lng);
                        try {
                            // Fields are updated while the row still has the old loc_id; the
                            // rename comes after, since with the reverse order this update would
                            // match no row.
                            Database.database.update("Stations", theValues,
                                    new StringBuilder("loc_id=\"").append(loc_id).append("\"").toString(), null);
                            // The loc_id is changed only for a positive new id that differs from
                            // the old one.
                            if (new_loc_id > 0 && loc_id != new_loc_id) {
                                String sQuery = "UPDATE Stations SET loc_id='" + new_loc_id + "' WHERE loc_id='" + loc_id + "'";
                                Common.logDebug("updating station loc_id: " + sQuery);
                                Database.database.execSQL(sQuery);
                            }
                        } catch (Exception ex) {
                            Common.logHandledError("updateStation: db update error", ex);
                        }
                        Database.closeStationDatabase();
                    }
                }
                if (action.equals("namechange")) {
                    if (!Database.openStationDatabase(context)) {
                        Common.logWarning("stationNameChange: Could not open db");
                    } else {
                        String sDetail = loc_id + "|" + sStationName + sShortName;
                        Common.logInfo("stationNameChange: loc_id=" + loc_id + " :" + sDetail);
                        ContentValues theValues = new ContentValues();
                        theValues.put("STATION_NAME", sStationName);
                        theValues.put("Sname", sShortName);
                        try {
                            Database.database.update("Stations", theValues,
                                    new StringBuilder("loc_id=\"").append(loc_id).append("\"").toString(), null);
                        } catch (Exception ex) {
                            Common.logHandledError("stationNameChange: db update error", ex);
                        }
                        Database.closeStationDatabase();
                    }
                }
                if (action.equals("newkeepforecast")) {
                    // The new station is added under new_loc_id with Forecast 'Y' before the old
                    // row is marked 'X', which keeps the old row out of searches and state lists
                    // while it still supplies the forecast.
                    addStationAt(context, String.valueOf(new_loc_id), sAid, sStationName, sShortName, sCode, sState, lat, lng, "Y");
                    if (!Database.openStationDatabase(context)) {
                        Common.logWarning("stationNewLocKeepForecastLoc: could not open database");
                    } else {
                        String sQuery = "UPDATE Stations SET Forecast='X' WHERE loc_id='" + loc_id + "'";
                        Database.database.execSQL(sQuery);
                        Database.closeStationDatabase();
                        // The new station's forecast location points at the old loc_id, favourite
                        // settings move to the new id and widgets are switched over, all only when
                        // the database opened.
                        StationSettings.saveSetting(context, new_loc_id, "forecast_loc_id", String.valueOf(loc_id));
                        StationSettings.updateSettingLocId(context, loc_id, new_loc_id, "favourite");
                        Manager.updateWidgetStation(loc_id, new_loc_id, context);
                    }
                }
            }
            // Saved only when some object had a positive UpdateNo, so an empty array leaves the
            // stored number unchanged.
            if (lastUpdateNo > 0) {
                Common.setPrefInt("lastupdateno", lastUpdateNo, context);
                Common.logDebug("Saving last station update no=" + lastUpdateNo);
            }
        } catch (JSONException e) {
            Toast.makeText(context, "Could not retrieve nearest location", Toast.LENGTH_LONG).show();
            Common.logHandledError("processRegisterJSON", e);
        }
    }

    /**
     * Says whether the station's last_update setting is at least update_interval minus one minute
     * old. loc_id 0 stands for the default station. With an interval of 30, an update 20 minutes
     * ago is fresh and one 29 or more minutes ago is due; a missing setting defaults to the
     * threshold itself and so counts as due. Nothing is written here.
     */
    public static boolean requiresUpdate(int loc_id, Context context) {
        boolean lastUpdatedExceeded = false;
        if (loc_id == 0) {
            loc_id = Common.getDefaultLocId(context);
        }
        Calendar oldCalendar = Calendar.getInstance();

        int updateInterval = Common.getPrefInt("update_interval", context, 30);
        Common.logDebug("requiresUpdate: interval=" + updateInterval);
        oldCalendar.add(Calendar.MINUTE, (updateInterval - 1) * -1);

        String sLastUpdate = StationSettings.getSetting(loc_id, "last_update", String.valueOf(oldCalendar.getTimeInMillis()));
        // A stored value that is not a whole number makes parseLong throw NumberFormatException.
        long updated = Long.parseLong(sLastUpdate);
        if (updated > oldCalendar.getTimeInMillis()) {
            if (Common.logEnabled) {
                Log.i("Au_Weather Retro", "requiresUpdate: not updating - last update less than " + updateInterval + " min ago (updated=" + updated + " > (now-interval)=" + oldCalendar.getTimeInMillis() + ")");
            }
        } else {
            lastUpdatedExceeded = true;
        }

        return lastUpdatedExceeded;
    }

    /**
     * Uses a fixed 15-minute window against the last_update_swx preference, so anything older than
     * 14 minutes is due. Unlike requiresUpdate, a due result saves the current time at once, so a
     * second call within 14 minutes returns false even if no update follows.
     */
    public static boolean requiresUpdateSWX(Context context) {
        boolean lastUpdatedExceeded = false;

        int updateIntervalMinutes = 15;
        Common.logDebug("requiresUpdateSWX: interval=" + updateIntervalMinutes);

        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.add(Calendar.MINUTE, ((updateIntervalMinutes - 1) * -1));

        // A missing preference defaults to the threshold, so the first check ever is due.
        long updated = Common.getPrefLong("last_update_swx", context, oldCalendar.getTimeInMillis());
        if (updated > oldCalendar.getTimeInMillis()) {
            if (Common.logEnabled) {
                Log.i("Au_Weather Retro", "requiresUpdateSWX: not updating - last update less than " + updateIntervalMinutes + " min ago (updated=" + updated + " > (now-interval)=" + oldCalendar.getTimeInMillis() + ")");
            }
        } else {
            Calendar nowCalendar = Calendar.getInstance();
            Common.setPrefLong("last_update_swx", nowCalendar.getTimeInMillis(), context);
            lastUpdatedExceeded = true;
        }
        return lastUpdatedExceeded;
    }

    /**
     * Returns {forecast_0, min_0, max_0} for the forecast row, with a bare degree sign added to
     * non-empty min and max; all three stay "" when the database cannot be opened or the row is
     * missing.
     */
    private static String[] getForecastForToday(Context context, int forecast_loc_id) {
        String forecast = "";
        String min = "";
        String max = "";
        String deg = Character.toString('\u00b0');

        // Set up front so the failure paths still return a three-element array of empty strings.
        String[] forecastInfo = new String[]{forecast, min, max};
        Cursor resultSet;

        if (!Database.openStationDatabase(context)) {
            Common.logDebug("getForecastForToday: could not open database.");
        } else {
            resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "forecast_date", "min_0", "max_0", "forecast_0"}), "loc_id=\"" + forecast_loc_id + "\"", null, null, null, null);
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    min = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("min_0")));
                    max = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("max_0")));

                    if (!min.equals("")) {
                        min += deg;
                    }
                    if (!max.equals("")) {
                        max += deg;
                    }
                    forecast = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("forecast_0")));
                    forecastInfo = new String[]{forecast, min, max};

                }
                resultSet.close();
            }
            Database.closeStationDatabase();
        }

        return forecastInfo;
    }

    /**
     * Same flow as openStationChart, but opens the history page: the station is loaded, its offset
     * including DST is turned into hours, and the same post body is sent.
     */
    public static void openStationHistory(int loc_id, String hours, Context context) {
        Station s = new Station(loc_id);
        if (!s.loadStation(Common.appContext, true)) {
            Toast.makeText(Common.appContext, "Could not load station details", Toast.LENGTH_SHORT).show();
            return;
        }
        Calendar c = Calendar.getInstance(Common.timeZoneForState(s.state));
        int mGMTOffset = c.get(Calendar.ZONE_OFFSET);
        mGMTOffset = c.get(Calendar.DST_OFFSET) + mGMTOffset; // add any DST offset for station location
        // ---- sample tz offset values
        // GMT -5 = -18000000
        // GMT +10 = 36000000

        double mGMTOffsetHours = mGMTOffset / 60000.0 / 60.0;
        Common.logInfo("openStationChart: Opening history - station GMT offset=" + mGMTOffsetHours);
        Common.logArray("openStationHistory", new String[]{String.valueOf(loc_id), hours, String.valueOf(mGMTOffsetHours)});

        String postData = "{" + "loc_id:\"" + loc_id + "\", " + "hours" + " : " + hours + ", " + "offset" + ": " + mGMTOffsetHours + "}";
        String urlString = "https://weather-service.example/auweather/history.aspx";
        Common.openBrowser(urlString, "station:" + loc_id, postData, context);
    }

    /**
     * Moves last_update back by the update interval plus 2 minutes in the global preference and in
     * every station's settings, so each station is reported due by its next requiresUpdate check.
     */
    public static void resetLastUpdate(Context context) {
        int updateInterval = Common.getPrefInt("update_interval", context, 30);
        Common.logDebug("resetLastUpdate");
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.add(Calendar.MINUTE, (updateInterval + 2) * -1);
        long lastUpdate = tempCalendar.getTimeInMillis();
        Common.setPrefLong("last_update", lastUpdate, context);
        StationSettings.saveAllSettings(context, "last_update", "" + lastUpdate);
    }

    /**
     * Requests the forecast for loc_id and passes a non-empty reply to
     * Station.handleForecastResult; returns false only when there is no connection.
     */
    public static boolean loadForecast(int loc_id, Context context) {
        boolean result = false;
        if (!Common.isConnected(context)) {
            Common.logInfo("loadForecastLocId: No connection: not updating forecast/uv data.");
        } else { // is connected
            String data = "{\"location\":" + loc_id + "}";
            NetworkRequestResult stationData = Network.postWws("/UpdateService.svc" + "/fc", data, context);
            if (!stationData.body.equals("")) {
                Station.handleForecastResult(stationData.body, loc_id, context);
            }
            result = true;
        }
        return result;
    }

    /**
     * Refreshes every favourite station that requiresUpdate reports as due: observations for the
     * station itself, then the forecast for the forecast location closest to it. Favourites
     * without a Stations row have their settings deleted. The default observation station is
     * handled afterwards unless it was among the existing favourites. Background work is started
     * at the end whether or not anything was refreshed. Returns true when any update reports
     * success.
     */
    public static boolean refreshAllStations(Context context) {

        boolean refreshed = false;
        int loc_id;
        int defaultStationId = Common.getObsLocId(context);
        boolean defaultProcessed = false;

        // Stations whose "favourite" setting is "yes"; a null result skips straight to the default
        // station.
        int[] stationIds = StationSettings.getStations(context, "favourite", "yes");
        if (stationIds != null) {
            for (int station_id : stationIds) {
                boolean exists = Database.recordExists("Stations", "loc_id=\"" + station_id + "\"", context);
                if (!exists) {
                    Common.logDebug("stationExists: loc_id='" + station_id + "' does not exist.");
                }

                if (!exists) {
                    StationSettings.deleteSettings(context, station_id);
                } else {
                    // Marked before the due check, so a default station listed as a favourite is
                    // never refreshed twice even when it was not due.
                    if (defaultStationId == station_id) {
                        defaultProcessed = true;
                    }
                    if (StationData.requiresUpdate(station_id, context)) {
                        loc_id = station_id;
                        // A favourite stored with id 0 stands for the default station.
                        if (loc_id == 0) {
                            loc_id = Common.getDefaultLocId(context);
                        }
                        Common.logDebug("StationData.refreshAllStations: obs update station id=" + loc_id);
                        if (Station.updateObservations(context, loc_id, false)) {
                            refreshed = true;
                        }

                        // The forecast is fetched for the forecast location nearest the station's
                        // stored coordinates, which can differ from the station's own loc_id.
                        loc_id = Common.getClosestForecastLocId(context, StationData.getStationLocation(loc_id, context));
                        Common.logDebug("StationData.refreshAllStations: fav update station id=" + loc_id);
                        if (Station.updateForecast(context, loc_id, false)) {
                            refreshed = true;
                        }
                    }
                }
            }
        }
        // refresh the default station when it is not one of the favourites
        if (!defaultProcessed && StationData.requiresUpdate(defaultStationId, context)) {
            loc_id = defaultStationId;
            if (loc_id == 0) {
                loc_id = Common.getDefaultLocId(context);
            }

            Common.logDebug("StationData.refreshAllStations: default obs update station id=" + loc_id);
            if (Station.updateObservations(context, loc_id, false)) {
                refreshed = true;
            }
            loc_id = Common.getClosestForecastLocId(context, StationData.getStationLocation(loc_id, context));
            Common.logDebug("StationData.refreshAllStations: default fav update station id=" + loc_id);
            if (Station.updateForecast(context, loc_id, false)) {
                refreshed = true;
            }
        }
        Common.startBackgroundWork(context);
        return refreshed;
    }

    /**
     * Returns {capitalised station name, temperature text}, both "" when the database cannot be
     * opened or the row is missing. An empty temperature becomes "-" without a unit.
     */
    public static String[] getStationSummary(int loc_id, Context context) {
        String[] summary = {"", ""};

        Cursor resultSet;
        if (Database.openStationDatabase(context)) {
            resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", "Temp"}), "loc_id=\"" + loc_id + "\"", null, null, null, null);
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    String sTemp = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("Temp")));
                    if (sTemp == null || sTemp.equals("")) {
                        sTemp = "-";
                    } else {

                        try {
                            double d = Double.parseDouble(sTemp);
                            // Parsing and printing back as a double changes "23" into "23.0" and
                            // keeps "23.5"; text that does not parse is kept and still gets "°C".
                            sTemp = String.valueOf(d);
                        } catch (Exception ignored) {
                        }
                        sTemp = sTemp + "\u00b0C";
                    }
                    summary[1] = sTemp;
                    summary[0] = Common.capitaliseWords(Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("STATION_NAME"))));

                }
                resultSet.close();
            }
            Database.closeStationDatabase();
        }
        return summary;
    }

    /**
     * Starts a station list check at most once per local date, and only when connected. The check
     * date is compared as formatted text, defaulting to yesterday so a first run always checks.
     */
    public static void updateStations(Context context) {
        if (Common.isConnected(context)) {
            Calendar yesterdayCal = Calendar.getInstance();
            yesterdayCal.add(Calendar.DATE, -1);
            String sToday = Common.formatDate(Calendar.getInstance());
            String sLastCheckDate = Common.formatDate(yesterdayCal);
            sLastCheckDate = Common.getPrefString("stationcheck", context, sLastCheckDate);
            if (sLastCheckDate.equals(sToday)) {
                Common.logDebug("updateStations: Stations already checked today (" + sLastCheckDate + ")" + "- not checking again unless debugging");
            } else {
                Common.logDebug("updateStations: Stations last checked " + sLastCheckDate + " - checking now...");
                // Today's date is stored before the task starts, so a failed check is not retried
                // until the next date.
                Common.setPrefString("stationcheck", sToday, context);
                Common.setPrefInt("ad_pro", 0, context);
                StationUpdateTask stationCheck = new StationUpdateTask(context);
                // The task receives a single empty string argument.
                stationCheck.execute(new String[]{""});
            }
        }
    }

    /**
     * Same as getStationSummary but uses the short name column Sname in place of STATION_NAME.
     */
    public static String[] getStationShortSummary(int loc_id, Context context) {
        String[] summary = {"", ""};

        Cursor resultSet;
        if (Database.openStationDatabase(context)) {
            resultSet = Database.database.query("Stations", (new String[]{"_id", "Sname", "Temp"}), "loc_id=\"" + loc_id + "\"", null, null, null, null);
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    String sTemp = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("Temp")));
                    if (sTemp == null || sTemp.equals("")) {
                        sTemp = "-";
                    } else {

                        try {
                            double d = Double.parseDouble(sTemp);
                            sTemp = String.valueOf(d);
                        } catch (Exception ignored) {
                        }
                        sTemp = sTemp + "\u00b0C";
                    }
                    summary[1] = sTemp;
                    summary[0] = Common.capitaliseWords(Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("Sname"))));

                }
                resultSet.close();
            }
            Database.closeStationDatabase();
        }
        return summary;
    }

    /**
     * Returns {latitude, longitude} for the station, or {0, 0} when the database cannot be opened
     * or no row is found; loc_id 0 is replaced by the default station id.
     */
    public static double[] getStationCoordinates(int loc_id, Context context) {
        double[] coordinates = {0, 0};
        if (loc_id == 0) {
            loc_id = Common.getDefaultLocId(context);
        }
        Cursor resultSet;
        if (Database.openStationDatabase(context)) {
            resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", "Temp", "Lat", "Lon"}), "loc_id=\"" + loc_id + "\"", null, null, null, null);
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    coordinates[0] = resultSet.getDouble(resultSet.getColumnIndex("Lat"));
                    coordinates[1] = resultSet.getDouble(resultSet.getColumnIndex("Lon"));
                }
                resultSet.close();
            }
            Database.closeStationDatabase();
        }
        return coordinates;
    }

    public static Location getStationLocation(int loc_id, Context context) {
        Location result = null;
        double[] coord = getStationCoordinates(loc_id, context);
        // A zero in either coordinate is treated as missing, so the method returns null in that
        // case as well as when no row is found.
        if (coord[0] != 0 && coord[1] != 0) {
            result = new Location("me");
            result.setLatitude(coord[0]);
            result.setLongitude(coord[1]);
        }

        return result;
    }

    /**
     * Returns {forecast_0, min with "°C", max with "°C", "day" or "night"}, with every slot ""
     * when the row is missing. Min and max slots stay "" when their columns are empty.
     */
    public static String[] getStationForecastSummary(int loc_id, Context context) {
        String[] summary = {"", "", "", ""}; // forecast, min, max, dn
        String forecast = "";
        String min = "";
        String max = "";
        String day_night = "";

        Cursor resultSet;

        if (Database.openStationDatabase(context)) {
            resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "forecast_date", "min_0", "max_0", "forecast_0"}), "loc_id=\"" + loc_id + "\"", null, null, null, null);
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    min = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("min_0")));
                    max = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("max_0")));

                    String deg = Character.toString('\u00b0');
                    if (!min.equals("")) {
                        min = min + deg + "C";
                        summary[1] = min;
                    }
                    if (!max.equals("")) {

                        max = max + deg + "C";
                        summary[2] = max;
                    }
                    forecast = Common.nullToEmpty(resultSet.getString(resultSet.getColumnIndex("forecast_0")));
                    summary[0] = forecast;
                    String station_state = resultSet.getString(resultSet.getColumnIndex("State"));
                    // Station-local time, so isNight compares against the station's sunrise and
                    // sunset on the station's own date and refreshes its cache when that date
                    // changes.
                    Calendar c = Calendar.getInstance(Common.timeZoneForState(station_state));
                    boolean isNight = StationData.isNight(loc_id, c, context);
                    if (isNight) {
                        day_night = "night";
                    } else {
                        day_night = "day";
                    }
                    summary[3] = day_night;
                }
                resultSet.close();
            }
            Database.closeStationDatabase();
        }
        return summary;
    }

    /**
     * Builds a compact two-line wind and pressure text: speed "15", knots "8", direction "NW" and
     * pressure "1013.2" give "15km /8kt NW" and then "1013.2hPa". Returns "" when the database
     * cannot be opened or the row is missing.
     */
    public static String getWindSummary(int loc_id, Context context) {
        StringBuilder wind = new StringBuilder();
        Cursor resultSet;

        if (!Database.openStationDatabase(context)) {
            return "";
        }
        // ---- indices
        // 0 - _id
        // 1 - STATION_NAME
        // 2 - Lat
        // 3 - Lon
        // 4 - SName
        // 5 - State
        // 6 - Timestamp
        // 7 - Temp
        // 8 - AppTemp
        // 9 - DewPoint
        // 10- Humidity
        // 11- DeltaT
        // 12- WindDir
        // 13- Speed
        // 14- Gust
        // 15- SpeedKts
        // 16- GustKts
        // 17- Pressure
        // 18- Rain
        // 19- Low
        // 20- High
        // 21- Updated

        resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "Timestamp", "Temp", "AppTemp", "DewPoint", "Humidity", "DeltaT", "WindDir", "Speed", "Gust", "SpeedKts", "GustKts", "Pressure", "Rain", "Low", "High", "Updated"}), "loc_id=\"" + loc_id + "\"", null, null, null, null);
        if (resultSet != null) {
            if (resultSet.moveToFirst()) {
                // ---- wind
                String fWindSpeed = resultSet.getString(resultSet.getColumnIndex("Speed"));
                String fWindSpeedKts = resultSet.getString(resultSet.getColumnIndex("SpeedKts"));
                String fWindDir = resultSet.getString(resultSet.getColumnIndex("WindDir"));
                String windText = Common.nullToDash(fWindSpeed) + "km ";
                windText += "/" + Common.nullToDash(fWindSpeedKts) + "kt ";
                windText += Common.nullToDash(fWindDir);
                wind.append(windText).append("\n");
                // ---- pressure
                String fPressure = Common.nullToDash(resultSet.getString(resultSet.getColumnIndex("Pressure"))) + "hPa";
                // A lone dash leaves the pressure line out, so the text then ends with the newline
                // after the wind line.
                if (!isEqual(fPressure, "-hPa")) {
                    wind.append(fPressure);
                }
            }
            resultSet.close();
        }

        Database.closeStationDatabase();
        return wind.toString();
    }

    /**
     * Returns the State column of the station row, or null when the database cannot be opened or
     * no row has this loc_id.
     */
    public static String getStationState(int loc_id, Context context) {

        String state = null;
        Cursor resultSet;
        if (Database.openStationDatabase(context)) {
            resultSet = Database.database.query("Stations", (new String[]{"_id", "STATION_NAME", "State"}), "loc_id=\"" + loc_id + "\"", null, null, null, null);
            if (resultSet != null) {
                if (resultSet.moveToFirst()) {
                    state = resultSet.getString(resultSet.getColumnIndex("State"));
                }
                resultSet.close();
            }
            Database.closeStationDatabase();
        }
        return state;

    }

}
