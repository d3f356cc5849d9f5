/*
 * Holds one weather station's observations and forecast and renders them for display. The static
 * updateObservations and updateForecast calls check whether a refresh is due, then start an
 * AsyncTask that posts {"location":id} to the update service. When that task finishes, the
 * matching handle*Result method parses the JSON reply, writes the values into the Stations row for
 * that loc_id and posts a MessageEvent on EventBus. loadStation later reads the row back into the
 * instance fields, appends units and builds the SummaryItem tiles. getStationDetail,
 * getStationDetailHtml and getForecastData format those loaded fields, so loadStation has to run
 * first. Two static id lists stop a second task from starting for a station whose task is still
 * running.
 */
package com.calnerio.au_weather_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import com.calnerio.au_weather_retro.R;

/**
 * One instance per location id; apart from the initialised lists and flags, the display fields
 * stay null until loadStation copies them from the database row.
 */
public class Station {

    // summary items shown for this station
    ArrayList<SummaryItem> summaryItems = new ArrayList<SummaryItem>();

    // station ids with an update task in progress
    static ArrayList activeObservationStationIds = new ArrayList();
    /**
     * Both lists hold boxed Integer ids: a task adds its id in its constructor and removes it in
     * onPostExecute, and the update methods refuse to start another task while the id is present.
     */
    static ArrayList activeForecastStationIds = new ArrayList();

    /**
     * Key for the Stations row (loc_id column) and for StationSettings lookups; set by the
     * constructor and set again by loadFromDatabase when the row is found.
     */
    public int locationId = 0;

    // station observations
    public String temperatureText;
    /**
     * Whole degrees rounded from temperatureText, e.g. "23.6" becomes 24 and "23.4" becomes 23;
     * stays null when the text does not parse as a number.
     */
    public Long temperatureValue;

    public String pressureText;
    /**
     * After loading, the km/h and kts texts end in "km/h " and "kts " with a trailing space, so
     * they can be joined straight onto the next value.
     */
    public String windSpeedKmh;
    public String windSpeedKts;

    public String windDirection;
    public String gustKmh;
    public String gustKts;


    public String humidityText;
    public String rainText;
    public String apparentTempText;

    public String dewPointText;
    public String sunriseTime;
    public String sunsetTime;

    /**
     * Stays null when neither a last_update setting nor StationData.getLastUpdate gives a time;
     * both detail methods test for null before printing it.
     */
    public String lastCheckTime;
    /**
     * Set to empty strings when no device location is available, and the distance and bearing
     * tiles are then left out.
     */
    public String distanceText;
    public String bearingText;

    public String uvIndex;
    public String uvDate;
    public String uvLocation;
    public String uvAdvice;

    /**
     * State code from the row; passed to Common.timeZoneForState for the sunrise/sunset day, the
     * zone label in the detail text and the offset in getMinutesSinceBomUpdate.
     */
    public String state;
    public String stationName;
    public String bomUpdateText;
    /**
     * Empty when the column is null or "-", otherwise the value plus "°C"; only non-empty values
     * get a tile.
     */
    public String recordedHighText;
    public String recordedLowText;

    public double latitude;
    public double longitude;

    /**
     * Filled after the row is read, even when no row matched; used to decide whether a radar tile
     * is offered.
     */
    public Location radarLocation = null;


    // forecast data
    public String forecastDate;
    /**
     * Days 0 to 7 mirror the min_N, max_N and forecast_N columns; getForecastData rewrites days 1
     * to 6 in place with padded values.
     */
    public String minTempDay0;
    public String maxTempDay0;
    public String minTempDay1;
    public String maxTempDay1;
    public String minTempDay2;
    public String maxTempDay2;
    public String minTempDay3;
    public String maxTempDay3;
    public String minTempDay4;
    public String maxTempDay4;
    public String minTempDay5;
    public String maxTempDay5;
    public String minTempDay6;
    public String maxTempDay6;
    public String minTempDay7;
    public String maxTempDay7;
    public String forecastDay0;
    public String forecastDay1;
    public String forecastDay2;
    public String forecastDay3;
    public String forecastDay4;
    public String forecastDay5;
    public String forecastDay6;
    public String forecastDay7;


    /**
     * Set only when the row was found; getForecastData returns an empty list while it is false.
     */
    public boolean isLoaded = false;
    public int itemCount = 0;


    /**
     * Only records the id; nothing is read from storage until loadStation is called.
     */
    public Station(int locId) {
        locationId = locId;
    }

    /**
     * Wraps non-empty text in <b>…</b>, e.g. "Wind " becomes "<b>Wind </b>"; null and "" come back
     * unchanged. Callers also pass text containing <br/>, and the tags then enclose the whole
     * string.
     */
    private static String boldLabel(String str)
    {
        if (str == null) return str;

        if (!str.equals(""))
            return "<b>"+str+"</b>";
        else
            return str;
    }


    /**
     * Runs from updateObservationsTask.onPostExecute. A null or empty body posts "no obs" and
     * returns. Otherwise it copies the GetObsResult fields into one Stations row update, stores
     * the measurement time and the local save time in StationSettings, and posts "obs updated". If
     * the database did not open, it returns without touching anything.
     */
    protected static void handleObservationResult(String result, int locId, Context ctx) {


        Common.logDebug("processObservationResult: " + result);
        Boolean dbOpened = Database.openStationDatabase(ctx);




        try {

            if (dbOpened) {
                if (result == null || result.equals("")) {
                    EventBus.getDefault().post(new MessageEvent("no obs", locId));
                    return;
                } else {
                    ContentValues values = new ContentValues();
                    // JSONObject throws on malformed text, and getString or getLong throws when a
                    // key is missing. The catch below then skips the whole row update and posts no
                    // event, so subscribers see neither "obs updated" nor "no obs".
                    JSONObject j = new JSONObject(result);

                    JSONObject r = j.getJSONObject("GetObsResult");

                    // Each JSON key is stored under the column name loadFromDatabase later reads,
                    // e.g. FeelsLike goes to AppTemp and WindGustKts goes to GustKts.
                    values.put("Temp", r.getString("Temperature"));
                    values.put("AppTemp", r.getString("FeelsLike"));
                    values.put("DewPoint", r.getString("DewPoint"));
                    values.put("Humidity", r.getString("Humidity"));

                    values.put("DeltaT", r.getString("Delta"));

                    values.put("WindDir", r.getString("WindDirection"));
                    values.put("Speed", r.getString("WindSpeed"));
                    values.put("Gust", r.getString("WindGust"));

                    values.put("SpeedKts", r.getString("WindSpeedKts"));
                    values.put("GustKts", r.getString("WindGustKts"));

                    values.put("Pressure", r.getString("Pressure"));
                    values.put("Rain", r.getString("Rain"));
                    values.put("Low", r.getString("Low"));
                    values.put("High", r.getString("High"));


                    //convert to format to store
                    long updateUnix = r.getLong("MeasuredUnix"); //seconds


                    // Zero means the reply carried no measurement time; the Timestamp column and
                    // the bom_update setting then keep their previous values.
                    if (updateUnix !=0) {
                        //time in seconds, but calendar needs milliseconds, hence multiply by 1000
                        Calendar updateTime = Calendar.getInstance();
                        // Setting GMT does not change the instant, but calendar fields read from
                        // it are GMT values rather than device-zone values.
                        updateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
                        // Seconds to milliseconds, e.g. 1,000 s becomes 1,000,000 ms; the long
                        // multiply keeps values of this size exact.
                        updateTime.setTimeInMillis(updateUnix * 1000);

                        String updateTimeLabel = Common.formatTimeLabel(updateTime);
                        Common.logInfo("processObservationResult: saving BOM Update: " + updateTimeLabel + " (" + updateUnix + ")");

                        values.put("Timestamp", updateTimeLabel);

                        // Saved as a decimal millisecond string; getMinutesSinceBomUpdate parses
                        // it back with Long.parseLong and treats "0" as unset.
                        StationSettings.saveSetting(ctx, locId, "bom_update", updateUnix * 1000 + ""); // stored in millis
                    }


                    // Same zero convention as MeasuredUnix: when it is 0, the Updated column is
                    // left as it was.
                    long checkedUnix = r.getLong("CheckedUnix");

                    if (checkedUnix !=0) {
                        //store in database
                        Calendar checkedTime = Calendar.getInstance();
                        // No zone is set here, so compactDate sees device-local fields, unlike the
                        // GMT calendar used for Timestamp.
                        checkedTime.setTimeInMillis(checkedUnix*1000);
                        values.put("Updated",Common.compactDate(checkedTime));
                    }


                    // Only the columns put into values change; an id with no row updates nothing
                    // and throws nothing, and the event below is still posted.
                    Database.database.update("Stations", values, "loc_id=\"" + locId + "\"", null);


                    // Records when this device stored the reply, not when the station measured it;
                    // requiresObservationUpdate and loadFromDatabase both read it as the last
                    // check time.
                    StationSettings.saveSetting(ctx, locId, "last_update", Calendar.getInstance().getTimeInMillis() + "");


                    // Subscribers are expected to reload through loadStation to pick up the new
                    // row values.
                    EventBus.getDefault().post(new MessageEvent("obs updated", locId));

                }
            } else {
                return;
            }

        }
        catch(Exception ex)
        {
            // Errors are logged and execution falls through to close the database.
            Common.logHandledError("processObservationResult", ex);

        }
        Database.closeStationDatabase();

    }

    /**
     * Builds one forecast row keyed by day, min, max, forecast, detail and icon; the icon is
     * stored as a boxed Integer and the rest as Strings. Rows keep the order of the calls.
     */
    private static void addForecastRow(ArrayList aList, String aDay, String aMin, String aMax, String aForecast, int aIcon, String aDetail) {

        HashMap map = new HashMap();
        map.put("day", aDay);
        map.put("min", aMin);
        map.put("max", aMax);
        map.put("forecast", aForecast);
        map.put("detail", aDetail);
        map.put("icon", aIcon);


        aList.add(map);
    }


    /**
     * Reads the Stations row for loc_id and fills every display field. For each value it appends
     * units and adds a tile: pressure, wind, gust, humidity, rain, apparent temperature, dew
     * point, recorded low/high when present, the update times, sunrise/sunset, distance and
     * bearing when a location is known, the four action tiles, and a radar tile when one is
     * nearby. Returns true only when the row existed.
     */
    private boolean loadFromDatabase(int loc_id, boolean isLightTheme, Context ctx)
    {

        boolean result = false;

        Common.logDebug("Station: loading loc_id="+loc_id);

        // A fresh list each call, so reloading the same instance does not append a second set of
        // tiles.
        summaryItems = new ArrayList();


        int icon;


        // Read before the row query. The array positions used below are 0 location, 1 index, 2
        // advice and 3 date.
        String[] uvValues = UVindex.getUVvalues(loc_id, ctx);


        Boolean dbOpened = Database.openStationDatabase(ctx);


        if (dbOpened) {



            String sql = "SELECT * FROM Stations WHERE loc_id=\"" + loc_id + "\"";

            Common.logDebug("Station: loading sql=" + sql);
            Cursor c = Database.database.rawQuery(sql, null);

            Common.logDebug("Station: got cursor");
            // When no row matches, the fields keep their previous values and result stays false,
            // yet the radar check after the cursor still runs and can add a tile.
            if (c != null && c.moveToFirst()) {
                locationId = loc_id;

                stationName = c.getString(c.getColumnIndex("STATION_NAME"));
                stationName = Common.nullToDash(stationName);

                Common.logDebug("Station: got name");
                temperatureText = c.getString(c.getColumnIndex("Temp"));
                temperatureText = Common.nullToDash(temperatureText);
                // A stored literal "null" is treated like an empty value, and both show as "--".
                if (temperatureText == null || temperatureText.equals("") || temperatureText.equals("null"))
                {
                    temperatureText = "--";
                }
                else {
                    try {
                        // Parse failures are swallowed, so text such as "--" leaves
                        // temperatureValue at its previous value, which is null on a new instance.
                        temperatureValue = Math.round(Double.parseDouble(temperatureText));
                    } catch (Exception ex) {
                    }
                }



                Common.logDebug("Station: got station stuff");


                // The ctx.getString label lookups below need a Context, so Common.appContext is
                // used when the caller passed none.
                if (ctx == null) {
                    Common.logWarning("Station context = null - using common.ctx");
                    ctx = Common.appContext;
                }


                pressureText = c.getString(c.getColumnIndex("Pressure"));
                pressureText = Common.nullToDash(pressureText) + "hPa";


                Common.logDebug("Station: got pressure stuff 1");
                // The first drawable is used for the light theme and the other for the dark theme;
                // every tile below follows this pattern.
                icon = isLightTheme ? R.drawable.barometer : R.drawable.barometerw;

                Common.logDebug("Station: got pressure stuff 2");
                if (summaryItems == null) Common.logWarning("Station _items = null!");


                // SummaryItem takes the displayed text, the icon, the location id and a
                // descriptive label, in that order.
                SummaryItem pressureItem = new SummaryItem(pressureText, icon, loc_id,ctx.getString(R.string.pressure));
                Common.logDebug("Station: got SummaryItem");

                summaryItems.add(pressureItem);
                Common.logDebug("Station: got pressure stuff 3");

                String[] dateValues;
                String uvDateFormatted = "";
                try {
                    // The date is split on "-" and rebuilt as third part / second part, e.g.
                    // "Y-M-D" becomes "D/M"; a missing part or null value leaves uvDate empty.
                    dateValues = uvValues[3].split("-");
                    uvDateFormatted = dateValues[2] + "/" + dateValues[1];
                }
                catch (Exception ex)
                {
                    Common.logWarning("Could not convert UV date for "+stationName+"; value="+uvValues[3]);
                }
                uvDate = uvDateFormatted;

                uvIndex = "";
                uvLocation = "";
                uvAdvice = "";
                // The assignments run in this order, so a two-element array still sets uvIndex and
                // uvLocation while uvAdvice stays "".
                try {
                    uvIndex = uvValues[1];
                    uvLocation = uvValues[0];
                    uvAdvice = uvValues[2];
                }
                catch (Exception ex){}

                Common.logDebug("Station: got uv stuff");


                windSpeedKmh = c.getString(c.getColumnIndex("Speed"));
                windSpeedKts = c.getString(c.getColumnIndex("SpeedKts"));

                windDirection = c.getString(c.getColumnIndex("WindDir"));
                windSpeedKmh = Common.nullToDash(windSpeedKmh) + "km/h ";
                windSpeedKts = Common.nullToDash(windSpeedKts) + "kts ";


                windDirection = Common.nullToDash(windDirection);
                // The icon is picked from the direction text, and the label repeats the value
                // after "Wind ".
                summaryItems.add(new SummaryItem(windSpeedKmh + windSpeedKts + windDirection, Common.getWindDirectionIcon(windDirection, isLightTheme), loc_id,"Wind "+windSpeedKmh + windSpeedKts + windDirection));


                gustKmh = c.getString(c.getColumnIndex("Gust"));
                gustKts = c.getString(c.getColumnIndex("GustKts"));
                gustKmh = Common.nullToDash(gustKmh) + "km/h ";
                gustKts = Common.nullToDash(gustKts) + "kts";

                int gustIcon = isLightTheme ?  R.drawable.gust : R.drawable.gustw;
                summaryItems.add(new SummaryItem(gustKmh + gustKts, gustIcon, loc_id,ctx.getString(R.string.windGust)));


                humidityText = c.getString(c.getColumnIndex("Humidity"));
                humidityText = Common.nullToDash(humidityText) + "%";
                int humidity = isLightTheme ?  R.drawable.humidity : R.drawable.humidityw;
                summaryItems.add(new SummaryItem(humidityText, humidity, loc_id,"Humidity"));


                rainText = c.getString(c.getColumnIndex("Rain"));
                rainText = Common.nullToDash(rainText) + "mm";

                int rainSince9 = isLightTheme ?  R.drawable.raintoday : R.drawable.raintodayw;
                summaryItems.add(new SummaryItem(rainText, rainSince9, loc_id,"Rain Since 9am"));


                apparentTempText = c.getString(c.getColumnIndex("AppTemp"));
                apparentTempText = Common.nullToDash(apparentTempText) + "°C";

                int feelsLike = isLightTheme ?  R.drawable.feelslike : R.drawable.feelslikew;
                summaryItems.add(new SummaryItem(apparentTempText, feelsLike, loc_id,"Apparent temperature/feels like" ));

                dewPointText = c.getString(c.getColumnIndex("DewPoint"));
                dewPointText = Common.nullToDash(dewPointText) + "°C";

                int dewPoint = isLightTheme ?  R.drawable.dewpoint : R.drawable.dewpointw;
                summaryItems.add(new SummaryItem(dewPointText, dewPoint, loc_id,"Dew Point Temperature"));

                recordedLowText = c.getString(c.getColumnIndex("Low"));
                // "-" marks no record, so these tiles are left out and the number of tiles varies
                // between stations.
                if (recordedLowText==null || recordedLowText.equals("-"))
                {
                    recordedLowText = "";
                }
                else
                {
                    recordedLowText = recordedLowText + "°C";
                    int coldRecord = isLightTheme ?  R.drawable.templow : R.drawable.temploww;
                    summaryItems.add(new SummaryItem(recordedLowText, coldRecord, loc_id,"Recorded Low"));
                }

                recordedHighText = c.getString(c.getColumnIndex("High"));
                if (recordedHighText==null || recordedHighText.equals("-"))
                {
                    recordedHighText ="";
                }
                else
                {
                    recordedHighText = recordedHighText + "°C";
                    int hotRecord = isLightTheme ?  R.drawable.temphigh : R.drawable.temphighw;
                    summaryItems.add(new SummaryItem(recordedHighText, hotRecord, loc_id,"Recorded High"));
                }

                Common.logDebug("Station: got temp");


                // Timestamp is the GMT label written by handleObservationResult; a null column
                // becomes "" and the tile shows blank text.
                bomUpdateText = Common.nullToEmpty(c.getString(c.getColumnIndex("Timestamp")));
                int updated = isLightTheme ?  R.drawable.updated : R.drawable.updatedw;
                summaryItems.add(new SummaryItem(bomUpdateText,updated, loc_id,"BOM update"));

                Calendar updateTime = null;
                // Same source as requiresObservationUpdate. It uses the last_update millis when
                // they parse to a non-zero value; otherwise, and also when the setting is empty,
                // it falls back to StationData.getLastUpdate.
                String updateTs = StationSettings.getSetting(locationId, "last_update", "");
                if (!updateTs.equals("")) {
                    long milliseconds = 0;
                    try {
                        milliseconds = Long.parseLong(updateTs);
                    } catch (Exception ex) {
                    }
                    if (milliseconds != 0) {
                        updateTime = Calendar.getInstance();
                        updateTime.setTimeInMillis(milliseconds);
                    } else {
                        updateTime = StationData.getLastUpdate(ctx);
                    }
                } else {
                    updateTime = StationData.getLastUpdate(ctx);
                }

                // The last-check tile is added only when a time was found.
                if (updateTime != null) {

                    lastCheckTime = Common.formatTimeLabel(updateTime);
                    int lastCheck = isLightTheme ? R.drawable.lastcheck : R.drawable.lastcheckw;
                    summaryItems.add(new SummaryItem(lastCheckTime, lastCheck, loc_id, "Last check"));
                }



                latitude = c.getDouble(c.getColumnIndex("Lat"));
                longitude = c.getDouble(c.getColumnIndex("Lon"));

                state = c.getString(c.getColumnIndex("State"));


                // The current time in the station's state zone, so sunrise and sunset are computed
                // for the station's local day.
                Calendar loadTime = Calendar.getInstance(Common.timeZoneForState(state));


                SunRiseSet sunRiseSet = new SunRiseSet(loadTime, latitude, longitude);

                sunriseTime = sunRiseSet.sunriseTime();
                sunsetTime = sunRiseSet.sunsetTime();


                icon = isLightTheme ? R.drawable.sunrise : R.drawable.sunrisew;

                summaryItems.add(new SummaryItem(sunriseTime, icon, loc_id,"Sunrise"));
                icon = isLightTheme ? R.drawable.sunset : R.drawable.sunsetw;
                summaryItems.add(new SummaryItem(sunsetTime, icon, loc_id,"Sunset"));


                Common.logDebug("Station: got theme stuff");


                // The device location may be null, and then the distance and bearing tiles are
                // skipped.
                Location location = LocationHelper.getLocation(ctx, true);

                if (location != null) {
                    Common.logDebug("Station: Got location");
                    Location destinationLoc = new Location("me");
                    destinationLoc.setLatitude(latitude);
                    destinationLoc.setLongitude(longitude);

                    // distanceTo returns metres and is divided by 1000 for km; bearingTo gives
                    // degrees east of true north, which may be negative for westerly directions.
                    float distance = (location.distanceTo(destinationLoc)) / 1000.0F;
                    float bearing = location.bearingTo(destinationLoc);

                    // One decimal place with no forced leading zero, e.g. 12.345 becomes "12.3"
                    // and 0.42 becomes ".4".
                    NumberFormat oneDp = new DecimalFormat(".0");
                    distanceText = "~" + oneDp.format(distance) + "km";
                    bearingText = "~" + oneDp.format(bearing) + "°";

                } else {
                    Common.logDebug("Station: Could not determine location");
                    distanceText = "";
                    bearingText = "";
                }


                if (!distanceText.equals("")) {
                    icon = isLightTheme ? R.drawable.distance : R.drawable.distancew;
                    summaryItems.add(new SummaryItem(distanceText, icon, loc_id, "Station distance, approximate"));
                    icon = isLightTheme ? R.drawable.compass : R.drawable.compassw;
                    summaryItems.add(new SummaryItem(bearingText, icon, loc_id, "Station bearing, approximate"));
                }


                //Set Forecast
                minTempDay0 = Common.nullToDash(c.getString(c.getColumnIndex("min_0")));
                // The min_N, max_N and forecast_N columns are written by handleForecastResult;
                // nullToDash is applied to each so later .equals calls in getForecastData work on
                // the values it returns.
                maxTempDay0 = Common.nullToDash(c.getString(c.getColumnIndex("max_0")));

                minTempDay1 = Common.nullToDash(c.getString(c.getColumnIndex("min_1")));
                maxTempDay1 = Common.nullToDash(c.getString(c.getColumnIndex("max_1")));

                minTempDay2 = Common.nullToDash(c.getString(c.getColumnIndex("min_2")));
                maxTempDay2 = Common.nullToDash(c.getString(c.getColumnIndex("max_2")));

                minTempDay3 = Common.nullToDash(c.getString(c.getColumnIndex("min_3")));
                maxTempDay3 = Common.nullToDash(c.getString(c.getColumnIndex("max_3")));

                minTempDay4 = Common.nullToDash(c.getString(c.getColumnIndex("min_4")));
                maxTempDay4 = Common.nullToDash(c.getString(c.getColumnIndex("max_4")));

                minTempDay5 = Common.nullToDash(c.getString(c.getColumnIndex("min_5")));
                maxTempDay5 = Common.nullToDash(c.getString(c.getColumnIndex("max_5")));

                minTempDay6 = Common.nullToDash(c.getString(c.getColumnIndex("min_6")));
                maxTempDay6 = Common.nullToDash(c.getString(c.getColumnIndex("max_6")));

                minTempDay7 = Common.nullToDash(c.getString(c.getColumnIndex("min_7")));
                maxTempDay7 = Common.nullToDash(c.getString(c.getColumnIndex("max_7")));


                forecastDay0 = Common.nullToDash(c.getString(c.getColumnIndex("forecast_0")));
                forecastDay1 = Common.nullToDash(c.getString(c.getColumnIndex("forecast_1")));
                forecastDay2 = Common.nullToDash(c.getString(c.getColumnIndex("forecast_2")));
                forecastDay3 = Common.nullToDash(c.getString(c.getColumnIndex("forecast_3")));
                forecastDay4 = Common.nullToDash(c.getString(c.getColumnIndex("forecast_4")));
                forecastDay5 = Common.nullToDash(c.getString(c.getColumnIndex("forecast_5")));
                forecastDay6 = Common.nullToDash(c.getString(c.getColumnIndex("forecast_6")));
                forecastDay7 = Common.nullToDash(c.getString(c.getColumnIndex("forecast_7")));

                forecastDate = Common.nullToDash(c.getString(c.getColumnIndex("forecast_date")));


                Common.logDebug("Station: got forecast");


                // The action tiles always follow the data tiles in this fixed order; the radar
                // tile, when added, comes last.
                summaryItems.add(new SummaryItem("Graph", R.drawable.ic_action_picture, loc_id,"Temperature/Pressure Graph"));
                summaryItems.add(new SummaryItem("History", R.drawable.ic_action_view_as_list, loc_id,"Station history"));
                summaryItems.add(new SummaryItem("Location", R.drawable.ic_action_map, loc_id,"Approximate map location"));
                summaryItems.add(new SummaryItem("Share", R.drawable.ic_action_share, loc_id,"Share weather"));


                isLoaded = true;
                result = true;
            }
            // The cursor and database are closed before the radar lookup, which runs whether or
            // not a row was found.
            c.close();

            Database.closeStationDatabase();

            radarLocation = StationData.getStationLocation(loc_id, ctx);

            // The radar tile depends only on Radar.hasRadarNearby for the station location, not on
            // the loaded row.
            if (Radar.hasRadarNearby(ctx, radarLocation)) {

                int radar;
                if (isLightTheme) {
                    radar = R.drawable.radars;
                } else {
                    radar = R.drawable.radarsw;
                }

                summaryItems.add(new SummaryItem("Radar", radar, loc_id, "View Radar"));
            }



        Common.logDebug("Station: load complete loc_id="+loc_id);

        }



        return result;
    }



    /**
     * Returns true unless a stored or fallback update time is newer than now minus (interval − 1)
     * minutes. An empty last_update setting leaves updateTime null, so an update counts as due.
     * With the default 30-minute interval the cutoff is now − 29 min: an update 20 minutes ago is
     * newer, so no update is needed, while one 29.5 minutes ago is older, so an update is due.
     */
    private static boolean requiresObservationUpdate(Context ctx, int locationId)
    {

        boolean result = true;
        Calendar updateTime = null;

        String updateTs = StationSettings.getSetting(locationId, "last_update", "");

        if (!updateTs.equals(""))
        {
            long milliseconds=0;
            try {
                milliseconds = Long.parseLong(updateTs);
            }
            catch(Exception ex){};
            if (milliseconds!=0) {
                updateTime = Calendar.getInstance();
                updateTime.setTimeInMillis(milliseconds);
            }
            else
            {
                updateTime = StationData.getLastUpdate(ctx);
            }
        }



        if (updateTime != null) {
            Calendar cutOff = Calendar.getInstance();

            // update_interval preference in minutes, defaulting to 30 when unset.
            int minutes = Common.getPrefInt("update_interval", ctx, 30);
            cutOff.add(Calendar.MINUTE, -(minutes-1)); // one minute less than the configured interval

            cutOff.getTimeInMillis();


            if (updateTime.getTimeInMillis() > cutOff.getTimeInMillis() ){
                if (Common.logEnabled) Common.logDebug("Station.requiresUpdate: not updating - last update less than "+minutes+" min ago (updated="+updateTime+" > (now-interval)="+cutOff.getTimeInMillis()+")");

                result = false;
            }
        }

        return result;
    }



    /**
     * Returns true when a task is already running or a new one is started, and false only when an
     * unforced update is not yet due. The busy check comes first, so even a forced call starts no
     * second task for the same id.
     */
    public static boolean updateObservations(final Context ctx, final int locationId, boolean forceUpdate)
    {
        boolean result = true;

        // contains(int) autoboxes to Integer, which equals the Integer the task constructor added.
        if (activeObservationStationIds.contains(locationId))
        {
            Common.logWarning("updateObservations: update task already busy for Station ID="+locationId+"- no action");
        }
        else if (!forceUpdate && !requiresObservationUpdate(ctx,locationId))
        {
            Common.logInfo("updateObservations: no update required for id="+locationId);
            result = false;
        } //the interval is only checked when the update is not forced
        else
        {
            Common.logInfo("updateObservations: launching new task based retrieval id="+locationId);

            // The result arrives later, through onPostExecute and an EventBus message, not through
            // the return value.
            new updateObservationsTask(ctx, locationId).execute();
        }


        return result;
    }


    /**
     * Fetches the raw observation JSON on a background thread and hands it to
     * handleObservationResult on completion. Its id is listed in activeObservationStationIds from
     * construction until onPostExecute.
     */
    public static class updateObservationsTask extends AsyncTask {
        private final Context ctx;
        private int locationId;

        public updateObservationsTask(Context ctx, int locationId) {
            this.ctx = ctx;
            this.locationId = locationId;
            // Registered at construction, so a second updateObservations call for this id sees it
            // as busy before the task has begun running.
            activeObservationStationIds.add(Integer.valueOf(this.locationId));
        }

        @Override
        protected Object doInBackground(Object[] notUsed) {

            String result = "";

            // Without a connection the body stays "", which handleObservationResult reports as "no
            // obs".
            if (!Common.isConnected(ctx))
            {
                Common.logWarning("No connection - not executing obs update task");
            }
            else {
                String url = "/UpdateService.svc/obs";
                // The request body carries only the id, e.g. 1234 becomes {"location":1234}.
                String jsonData = "{\"location\":" + locationId + "}";
                result = Network.postWws(url, jsonData, ctx).body;
            }

            return result;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // doInBackground returns a String on every path, so this cast matches the returned
            // type.
            String rawResult = (String)result;
            Common.logDebug("updateObservationsTask: onPostExecute: POST COMPLETE");

            //remove loc_id so that it may be triggered again
            activeObservationStationIds.remove((Integer)locationId);

            // The (Integer) cast in the remove call above makes it remove by value; a plain int
            // would pick the overload that removes by index. The id is freed before parsing, so a
            // new update can start even if parsing fails.
            handleObservationResult(rawResult, locationId, ctx);
        }

        @Override
        protected void onPreExecute() {
        }
    }


    /**
     * Runs from updateForecastTask.onPostExecute. It stores the forecast and issue dates plus the
     * min, max and short text for days 0 to 7, sets last_fc_update and posts "fc updated". A null
     * or empty body posts "no fc" instead. Parse errors are logged, no event is posted and no
     * column changes.
     */
    protected static void handleForecastResult(String result, int locId, Context ctx)
    {

        Common.logDebug("processForecastResult: " + result);

        Boolean dbOpened = Database.openStationDatabase(ctx);



        try {

            if (dbOpened) {
                if (result == null || result.equals("")) {

                    EventBus.getDefault().post(new MessageEvent("no fc", locId));
                    return;

                } else {
                    ContentValues values = new ContentValues();
                    JSONObject j = new JSONObject(result);

                    JSONObject r = j.getJSONObject("GetForecastResult");

                    long unixForecastDate =  r.getLong("ForecastDateUnix"); //seconds
                    String forecast_date="";
                    // When ForecastDateUnix is 0, forecast_date is stored as "", replacing the
                    // previous date.
                    if (unixForecastDate!=0) {

                        //time in seconds, but calendar needs milliseconds, hence multiply by 1000
                        Calendar forecastDate = Calendar.getInstance();
                        forecastDate.setTimeInMillis(unixForecastDate * 1000);

                        forecast_date = Common.compactDate(forecastDate);
                        Common.logInfo("Saving forecast_date=" + forecast_date);

                    }


                    long unixFCupdate =  r.getLong("IssueDateTimeUtcUnix"); //seconds
                    String forecastIssue="";
                    if (unixFCupdate!=0) {

                        //time in seconds, but calendar needs milliseconds, hence multiply by 1000
                        Calendar issueTime = Calendar.getInstance();
                        issueTime.setTimeInMillis(unixFCupdate * 1000);

                        forecastIssue = Common.compactDate(issueTime);
                        Common.logInfo("Saving forecast issue_date=" + forecastIssue);

                    }

                    // Both date columns are written on every successful parse, even as empty
                    // strings.
                    values.put("forecast_date",forecast_date);
                    values.put("issue_date",forecastIssue);

                    // The stored forecast date is read before this update so it can be compared
                    // with the new one for the day-0 decision.
                    String prevDate = Common.nullToEmpty(StationData.getStationColumn(locId, "forecast_date", ctx));
                    String min0 = r.getString("Min0");
                    String max0 = r.getString("Max0");

                    //same forecast date: only overwrite day 0 with non-empty values
                    if (prevDate.trim().equalsIgnoreCase(forecast_date.trim())) {
                        // When the dates match after trimming and ignoring case, an empty Min0 or
                        // Max0 leaves the stored min_0 or max_0 as it is, so a reissue of the same
                        // day's forecast keeps an earlier value. For example, a stored min of "8"
                        // survives a reply with Min0 "".
                        Common.logInfo("Updating today's forecast values (forecast date " + prevDate + ") = today(" + forecast_date + "))");
                        if (min0.equals("") || min0 == null) {
                            Common.logInfo("Skipping min value.");
                        } else {
                            Common.logInfo("Overwriting min value = '" + min0 + "'");
                            values.put("min_0", min0);
                        }
                        if (max0.equals("") || max0 == null) {
                            Common.logInfo("Skipping max value.");
                        } else {
                            Common.logInfo("Overwriting max value='" + max0 + "'");
                            values.put("max_0", max0);
                        }
                    } else {
                        // A new date overwrites both day-0 values even when they are empty.
                        Common.logInfo("Updating today's forecast values (previous forecast date (" + prevDate + ") <> today(" + forecast_date + "))");
                        values.put("min_0", min0);
                        values.put("max_0", max0);
                    }

                    // Days 1 to 7 and all the short texts are overwritten on every update, with no
                    // empty check.
                    values.put("min_1", r.getString("Min1"));
                    values.put("max_1", r.getString("Max1"));

                    values.put("min_2", r.getString("Min2"));
                    values.put("max_2", r.getString("Max2"));

                    values.put("min_3", r.getString("Min3"));
                    values.put("max_3", r.getString("Max3"));

                    values.put("min_4", r.getString("Min4"));
                    values.put("max_4", r.getString("Max4"));

                    values.put("min_5", r.getString("Min5"));
                    values.put("max_5", r.getString("Max5"));

                    values.put("min_6", r.getString("Min6"));
                    values.put("max_6", r.getString("Max6"));

                    values.put("min_7", r.getString("Min7"));
                    values.put("max_7", r.getString("Max7"));

                    values.put("forecast_0", r.getString("Day0"));
                    values.put("forecast_1", r.getString("Day1"));
                    values.put("forecast_2", r.getString("Day2"));
                    values.put("forecast_3", r.getString("Day3"));
                    values.put("forecast_4", r.getString("Day4"));
                    values.put("forecast_5", r.getString("Day5"));
                    values.put("forecast_6", r.getString("Day6"));
                    values.put("forecast_7", r.getString("Day7"));

                    Database.database.update("Stations", values, "loc_id=\"" + locId + "\"", null);
                    // Kept separate from last_update, so observation and forecast intervals are
                    // tracked independently.
                    StationSettings.saveSetting(ctx, locId, "last_fc_update", Calendar.getInstance().getTimeInMillis() + "");


                    Common.logDebug("GR: send refresh from processForecastResult");

                    EventBus.getDefault().post(new MessageEvent("fc updated", locId));

                }
            } else {
                return;
            }

        }
        catch(Exception ex)
        {
            Common.logHandledError("processForecastResult", ex);
        }
        Database.closeStationDatabase();
    }


    /**
     * Same shape as requiresObservationUpdate, but with a fixed 60-minute window whose cutoff is
     * now − 59 min. An empty last_fc_update means an update is due. A stored value that is zero or
     * unparsable falls back to StationData.getLastUpdate.
     */
    private static boolean requiresForecastUpdate(Context ctx, int locationId)
    {

        boolean result = true;
        Calendar updateTime = null;

        String updateTs = StationSettings.getSetting(locationId, "last_fc_update", "");

        if (!updateTs.equals(""))
        {
            long milliseconds=0;
            try {
                milliseconds = Long.parseLong(updateTs);
            }
            catch(Exception ex){};
            if (milliseconds!=0) {
                updateTime = Calendar.getInstance();
                updateTime.setTimeInMillis(milliseconds);
            }
            else
            {
                updateTime = StationData.getLastUpdate(ctx);
            }
        }



        if (updateTime != null) {
            Calendar cutOff = Calendar.getInstance();

            int minutes = 60;
            cutOff.add(Calendar.MINUTE, -(minutes-1)); // one minute less than the interval

            cutOff.getTimeInMillis();


            if (updateTime.getTimeInMillis() > cutOff.getTimeInMillis() ){
                if (Common.logEnabled) Common.logDebug("Station.requiresUpdate: not updating - last update less than 60 min ago (updated="+updateTime+" > (now-interval)="+cutOff.getTimeInMillis()+")");

                result = false;
            }
        }

        return result;
    }


    /**
     * Same return rules as updateObservations: true when already busy or started, false only when
     * unforced and not due.
     */
    public static boolean updateForecast(final Context ctx, final int locationId, boolean forceUpdate)
    {
        boolean result = true;

        if (activeForecastStationIds.contains(locationId))
        {
            Common.logWarning("updateForecast: update task already busy for Station ID="+locationId+"- no action");
        }
        else if (!forceUpdate && !requiresForecastUpdate(ctx,locationId))
        {
            Common.logInfo("updateForecast: no FC updated required for id="+locationId);
            result = false;
        } //the interval is only checked when the update is not forced
        else
        {
            Common.logInfo("updateForecast: launching new task based retrieval id="+locationId);

            new updateForecastTask(ctx, locationId).execute();
        }


        return result;
    }


    /**
     * Forecast counterpart of updateObservationsTask, tracked in activeForecastStationIds and
     * posting to the fc endpoint.
     */
    public static class updateForecastTask extends AsyncTask {
        private final Context ctx;
        private int locationId;

        public updateForecastTask(Context ctx, int locationId) {
            this.ctx = ctx;
            this.locationId = locationId;
            activeForecastStationIds.add(Integer.valueOf(this.locationId));
        }

        @Override
        protected Object doInBackground(Object[] notUsed) {

            String result = "";

            if (!Common.isConnected(ctx))
            {
                Common.logWarning("No connection - not executing obs update task");
            }
            else {
                String url = "/UpdateService.svc/fc";
                String jsonData = "{\"location\":" + locationId + "}";
                // The body is passed unchanged to handleForecastResult; an offline device leaves
                // it "", which posts "no fc".
                result = Network.postWws(url, jsonData, ctx).body;
            }

            return result;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            String rawResult = (String)result;
            Common.logDebug("updateForecastTask: onPostExecute: POST COMPLETE");

            //remove loc_id so that it may be triggered again
            activeForecastStationIds.remove((Integer)locationId);

            // The id has already been removed by value in the line above, so a failing parse
            // cannot leave the station marked busy.
            handleForecastResult(rawResult, locationId, ctx);
        }

        @Override
        protected void onPreExecute() {
        }
    }


    /**
     * Returns -1 when no bom_update is stored, since the default is "0", and also when parsing
     * throws. Otherwise it returns whole minutes from (now − update + the raw offset of the
     * station state's zone), with truncating division. With a zero offset, 150,000 ms gives 2
     * minutes, not 2.5. The GMT zones on both calendars do not affect getTimeInMillis.
     * getRawOffset excludes daylight saving. It reads the state field, so it relies on a prior
     * load.
     */
    public final long getMinutesSinceBomUpdate()
    {
        long result =-1;
        //uses the stored bom_update value (milliseconds)

        try {

            String milliseconds = StationSettings.getSetting(locationId, "bom_update", "0");
            if (!milliseconds.equals("0")) {

                Common.logDebug("getMinutesSinceBomUpdate: bom="+milliseconds);
                long millis = Long.parseLong(milliseconds);


                Calendar bomUpdate = Calendar.getInstance();
                bomUpdate.setTimeZone(TimeZone.getTimeZone("GMT"));
                bomUpdate.setTimeInMillis(millis);

                Calendar now = Calendar.getInstance();
                now.setTimeZone(TimeZone.getTimeZone("GMT"));


                TimeZone tz = Common.timeZoneForState(state);
                long localMillis = tz.getRawOffset();

                long ms = now.getTimeInMillis()-bomUpdate.getTimeInMillis()+localMillis;

                Common.logInfo("getMinutesSinceBomUpdate: millis="+ms);

                long minutes = ms/1000/60;
                Common.logInfo("getMinutesSinceBomUpdate: minutes="+minutes);
                result = minutes;
            }


        }
        catch(Exception ex){
            Common.logHandledError("getMinutesSinceBomUpdate",ex);
        }

        return result;
    }

    /**
     * Builds a plain-text, newline-separated summary from the fields set by loadStation, followed
     * by UV, sunrise/sunset with the zone name, and distance and bearing from
     * LocationHelper.getDefaultLocation rather than the current fix.
     */
    public final String getStationDetail(Context ctx)
    {

        String obs = "Pressure " + Common.nullToDash(pressureText) + "\n";


        // The loaded wind texts already carry "km/h " and "kts " suffixes, so the line reads as
        // km/h value, " / ", kts value, then direction.
        String wspeed = windSpeedKmh;
        wspeed = Common.nullToDash(wspeed) + " / ";
        wspeed += Common.nullToDash(windSpeedKts);
        wspeed += Common.nullToDash(windDirection);

        obs += "Wind " + wspeed + "\n";
        obs += "Gust " + gustKmh + " / " + gustKts + "\n";
        obs += "Humidity " + Common.nullToDash(humidityText) + "\n";

        obs += "Rain since 9am: " + rainText + "\n";

        obs += "Feels like " + Common.nullToDash(apparentTempText) + "\n";
        obs += "Dew Point " + Common.nullToDash(dewPointText) + "\n";

        if (recordedLowText != null && !recordedLowText.equals("-")) {
            obs += "Recorded low " + Common.nullToDash(recordedLowText) + "\n";
        }

        if (recordedHighText != null && !recordedHighText.equals("-")) {
            obs += "Recorded high " + Common.nullToDash(recordedHighText) + "\n";
        }

        // The newline after this is added either way, so a station without an update time gets a
        // blank line here.
        if (!bomUpdateText.equals("")) {
            obs += "BOM update: "+ bomUpdateText;
        }
        obs += "\n";
        if (lastCheckTime != null){
            obs += "Last check: " + lastCheckTime +"\n\n";
        }

        // Re-read here instead of using the uv fields, with the same index layout: 0 location, 1
        // index, 2 advice, 3 date.
        String uvValues[] = UVindex.getUVvalues(locationId, ctx);

        String extra="";
        try {
            String[] dateValues = uvValues[3].split("-");

            extra=" on " + dateValues[2] + "/" + dateValues[1];
        }
        catch (Exception ex){
            Common.logHandledError("getStationDetail: convert uv date:"+Common.nullToEmpty(uvValues[3]),ex);
        }

        // The UV block appears only when the index is non-empty; extra stays "" when the date
        // could not be split.
        if (!"".equals(uvValues[1]))
            obs+="UV Location: "+uvValues[0]+"\n"+uvValues[2]+ extra +"\n\n";

        TimeZone tzi = Common.timeZoneForState(state);
        Calendar cal = Calendar.getInstance();
        // The daylight flag is taken from the current instant, so the short name switches between
        // the standard and summer abbreviations as the season changes.
        String strTZDisplayName = tzi.getDisplayName(tzi.inDaylightTime(cal.getTime()), TimeZone.SHORT);
        String displaytime = " ("+strTZDisplayName+")";


        obs += "Sunrise: ~"+sunriseTime+displaytime+"\n"+"Sunset: ~"+sunsetTime+displaytime+"\n\n";

        Location currentLocation = LocationHelper.getDefaultLocation(ctx);
        Location destinationLoc = new Location("me");
        destinationLoc.setLatitude(latitude);
        destinationLoc.setLongitude(longitude);

        // Kilometres and degrees, as in loadFromDatabase, and formatted with the same ".0"
        // pattern.
        float distance = (currentLocation.distanceTo(destinationLoc)) / 1000.0F;
        float bearing = currentLocation.bearingTo(destinationLoc);

        NumberFormat oneDp = new DecimalFormat(".0");

        obs += "Station:\nDistance ~"+oneDp.format(distance)+ " km \n"+"Bearing ~"+oneDp.format(bearing)+"°\n";


        return obs;

    }


    /**
     * Builds the forecast rows for days 1 to 6 from the loaded forecast fields, using day names
     * counted from forecastDate and the detailed text from a fresh Forecast. It returns an empty
     * list when nothing is loaded. The min/max fields are padded in place, so the instance keeps
     * the reformatted values.
     */
    public final ArrayList getForecastData(Context ctx, int loc_id, Forecast fc) {

        ArrayList fcItems = new ArrayList();



        if (isLoaded) {

            // Prefixing "" turns a null forecastDate into the text "null" instead of a
            // NullPointerException on trim.
            Calendar fcDate = Common.parseDate((""+forecastDate).trim());


            Forecast forecast = fc;
            String detail1 = "";
            String detail2 = "";
            String detail3 = "";
            String detail4 = "";
            String detail5 = "";
            String detail6 = "";


            // Without a supplied Forecast, it tries this instance's id first and switches to the
            // loc_id argument only when no forecast row exists for it. A failed load leaves all
            // details empty.
            if (forecast == null) { //not yet loaded
                forecast = new Forecast();
                forecast.locationId = locationId;
                if (!forecast.existsInDatabase(ctx)) {
                    forecast.locationId = loc_id;
                }
                if (!forecast.load(ctx)) {
                    forecast = null;
                }
            }

            // Detail texts are used only when the Forecast is present and isFreshForUi is true;
            // otherwise the rows carry empty details.
            if (forecast != null && forecast.isFreshForUi())
            {

                Common.logDebug("using fresh detailed forecast");
                if (forecast.day1 !=null)
                detail1 = Common.nullToEmpty(forecast.day1);

                if (forecast.day2 !=null)
                detail2 = Common.nullToEmpty(forecast.day2);

                if (forecast.day3 !=null)
                detail3 = Common.nullToEmpty(forecast.day3);

                if (forecast.day4 !=null)
                detail4 = Common.nullToEmpty(forecast.day4);

                if (forecast.day5 !=null)
                detail5 = Common.nullToEmpty(forecast.day5);

                if (forecast.day6 !=null)
                detail6 = Common.nullToEmpty(forecast.day6);
            }



            String day1 = "";
            // Each day block moves fcDate forward one day before naming it, so day N is labelled
            // with the forecast date plus N.
            fcDate.add(Calendar.DATE, 1);
            // A day name is given only when at least one of min, max or short forecast is
            // non-empty.
            if (fcDate != null && (!minTempDay1.equals("") || !maxTempDay1.equals("") || !forecastDay1.equals(""))) {


                day1 = Common.dayName(fcDate);
            }

            // The ° is stripped before padding to width 2 with Common.padLeft and then put back. A
            // second call therefore re-pads the bare number rather than stacking symbols, e.g.
            // "7°" becomes "7", is padded, and gets a single ° again.
            if (!minTempDay1.equals("")) {
                //Strip ° and PAD
                String minString = minTempDay1;
                minString = minString.replace("°", "");
                minString = Common.padLeft(minString, 2);


                minString = minString + "°";
                minTempDay1 = minString;
            }

            if (!maxTempDay1.equals("")) {
                //Strip ° and PAD
                String maxString = maxTempDay1;
                maxString = maxString.replace("°", "");
                maxString = Common.padLeft(maxString, 2);


                maxString = maxString + "°";
                maxTempDay1 = maxString;
            }


            String day2 = "";
            fcDate.add(Calendar.DATE, 1);
            if (fcDate != null && (!minTempDay2.equals("") || !maxTempDay2.equals("") || !forecastDay2.equals(""))) {

                day2 = Common.dayName(fcDate);
            }

            if (!minTempDay2.equals("")) {
                //Strip ° and PAD
                String minString = minTempDay2;
                minString = minString.replace("°", "");
                minString = Common.padLeft(minString, 2);

                minString = minString + "°";
                minTempDay2 = minString;
            }

            if (!maxTempDay2.equals("")) {
                //Strip ° and PAD
                String maxString = maxTempDay2;
                maxString = maxString.replace("°", "");
                maxString = Common.padLeft(maxString, 2);

                maxString = maxString + "°";
                maxTempDay2 = maxString;
            }


            String day3 = "";
            fcDate.add(Calendar.DATE, 1);
            if (fcDate != null && (!minTempDay3.equals("") || !maxTempDay3.equals("") || !forecastDay3.equals(""))) {


                day3 = Common.dayName(fcDate);
            }

            if (!minTempDay3.equals("")) {
                //Strip ° and PAD
                String minString = minTempDay3;
                minString = minString.replace("°", "");
                minString = Common.padLeft(minString, 2);

                minString = minString + "°";
                minTempDay3 = minString;
            }

            if (!maxTempDay3.equals("")) {
                //Strip ° and PAD
                String maxString = maxTempDay3;
                maxString = maxString.replace("°", "");
                maxString = Common.padLeft(maxString, 2);

                maxString = maxString + "°";
                maxTempDay3 = maxString;
            }

            String day4 = "";
            fcDate.add(Calendar.DATE, 1);
            if (fcDate != null && (!minTempDay4.equals("") || !maxTempDay4.equals("") || !forecastDay4.equals(""))) {


                day4 = Common.dayName(fcDate);
            }

            if (!minTempDay4.equals("")) {
                //Strip ° and PAD
                String minString = minTempDay4;
                minString = minString.replace("°", "");
                minString = Common.padLeft(minString, 2);

                minString = minString + "°";
                minTempDay4 = minString;
            }

            if (!maxTempDay4.equals("")) {
                //Strip ° and PAD
                String maxString = maxTempDay4;
                maxString = maxString.replace("°", "");
                maxString = Common.padLeft(maxString, 2);

                maxString = maxString + "°";
                maxTempDay4 = maxString;
            }

            String day5 = "";
            fcDate.add(Calendar.DATE, 1);
            if (fcDate != null && (!minTempDay5.equals("") || !maxTempDay5.equals("") || !forecastDay5.equals(""))) {

                day5 = Common.dayName(fcDate);
            }

            if (!minTempDay5.equals("")) {
                //Strip ° and PAD
                String minString = minTempDay5;
                minString = minString.replace("°", "");
                minString = Common.padLeft(minString, 2);

                minString = minString + "°";
                minTempDay5 = minString;
            }

            if (!maxTempDay5.equals("")) {
                //Strip ° and PAD
                String maxString = maxTempDay5;
                maxString = maxString.replace("°", "");
                maxString = Common.padLeft(maxString, 2);

                maxString = maxString + "°";
                maxTempDay5 = maxString;
            }

            String day6 = "";
            fcDate.add(Calendar.DATE, 1);
            if (fcDate != null && (!minTempDay6.equals("") || !maxTempDay6.equals("") || !forecastDay6.equals(""))) {


                day6 = Common.dayName(fcDate);
            }

            if (!minTempDay6.equals("")) {
                //Strip ° and PAD
                String minString = minTempDay6;
                minString = minString.replace("°", "");
                minString = Common.padLeft(minString, 2);

                minString = minString + "°";
                minTempDay6 = minString;
            }

            if (!maxTempDay6.equals("")) {
                //Strip ° and PAD
                String maxString = maxTempDay6;
                maxString = maxString.replace("°", "");
                maxString = Common.padLeft(maxString, 2);

                maxString = maxString + "°";
                maxTempDay6 = maxString;
            }

            // Rows are added only for days with short forecast text, so the list can have fewer
            // than six entries; days 0 and 7 are never included.
            if (!forecastDay1.equals("")) {
                addForecastRow(fcItems, day1, minTempDay1, maxTempDay1, forecastDay1, Common.getForecastIcon(forecastDay1, false),detail1 );
            }
            if (!forecastDay2.equals("")) {
                addForecastRow(fcItems, day2, minTempDay2, maxTempDay2, forecastDay2, Common.getForecastIcon(forecastDay2, false),detail2);
            }

            if (!forecastDay3.equals("")) {
                addForecastRow(fcItems, day3, minTempDay3, maxTempDay3, forecastDay3, Common.getForecastIcon(forecastDay3, false),detail3);
            }

            if (!forecastDay4.equals("")) {
                addForecastRow(fcItems, day4, minTempDay4, maxTempDay4, forecastDay4, Common.getForecastIcon(forecastDay4, false),detail4);
            }

            if (!forecastDay5.equals("")) {
                addForecastRow(fcItems, day5, minTempDay5, maxTempDay5, forecastDay5, Common.getForecastIcon(forecastDay5, false),detail5 );
            }

            fcDate.add(Calendar.DATE, 1);
            if (!forecastDay6.equals("")) {
                addForecastRow(fcItems, day6, minTempDay6, maxTempDay6, forecastDay6, Common.getForecastIcon(forecastDay6, false), detail6);
            }
            else if (fcDate != null && !detail6.equals(""))
            {
                //no short forecast: use the first sentence of the detail for the icon
                day6 = Common.dayName(fcDate);
                // With no short text for day 6 but a detail available, the icon is chosen from the
                // detail's first sentence, e.g. "Sunny. Light winds" gives "Sunny". The row then
                // has empty min, max and forecast.
                String forecast6 = detail6;
                if (forecast6.contains(".")) {
                    int p = forecast6.indexOf(".");
                    forecast6 = forecast6.substring(0, p);
                    Common.logInfo("Station.getForecastData: shortcast6: "+forecast6);
                }

                addForecastRow(fcItems, day6, "", "", "", Common.getForecastIcon(forecast6, false), detail6);
            }


        }

        return fcItems;



    }


    /**
     * Loads this instance's own locationId and returns true only when its row exists.
     */
    public final boolean loadStation(Context ctx, boolean isLightTheme)
    {
        return loadFromDatabase(locationId, isLightTheme, ctx);
    }


    /**
     * HTML form of getStationDetail: <br/> replaces newlines and labels are bolded with boldLabel.
     * Its field requirements are the same, so loadStation should run first.
     */
    public final String getStationDetailHtml(Context ctx)
    {

        String obs = boldLabel("Pressure ") + Common.nullToDash(pressureText) + "<br/>";


        String wspeed = windSpeedKmh;
        wspeed = Common.nullToDash(wspeed) + " / ";
        wspeed += Common.nullToDash(windSpeedKts);
        wspeed += Common.nullToDash(windDirection);

        obs += boldLabel("Wind ") + wspeed + "<br/>";
        // Unlike the plain version, there is no " / " between the gust values, e.g. "20km/h
        // 11kts".
        obs += boldLabel("Gust ") + gustKmh + gustKts + "<br/>"; //values already carry their units
        obs += boldLabel("Humidity ") + Common.nullToDash(humidityText) + "<br/>";

        obs += boldLabel("Rain") + " since 9am: " + rainText + "<br/>";

        obs += boldLabel("Feels like ") + Common.nullToDash(apparentTempText) + "<br/>";
        obs += boldLabel("Dew Point ") + Common.nullToDash(dewPointText) + "<br/>";

        if (recordedLowText != null && !recordedLowText.equals("-")) {
            obs += boldLabel("Recorded low ") + Common.nullToDash(recordedLowText) + "<br/>";
        }

        if (recordedHighText != null && !recordedHighText.equals("-")) {
            obs += boldLabel("Recorded high ") + Common.nullToDash(recordedHighText) + "<br/>";
        }

        if (!bomUpdateText.equals("")) {
            obs += boldLabel("BOM update ")+ bomUpdateText;
        }
        obs += "<br/>";
        if (lastCheckTime != null){
            obs += boldLabel("Last check ") + lastCheckTime +"<br/><br/>";
        }

        String uvValues[] = UVindex.getUVvalues(locationId, ctx);

        String extra="";
        try {
            String[] dateValues = uvValues[3].split("-");

            extra=" on " + dateValues[2] + "/" + dateValues[1];
        }
        catch (Exception ex){
            Common.logHandledError("getStationDetail: convert uv date:"+Common.nullToEmpty(uvValues[3]),ex);
        }

        if (!"".equals(uvValues[1]))
            obs+=boldLabel("UV Location "+uvValues[0]+"<br/>"+uvValues[2])+ extra +"<br/><br/>";

        TimeZone tzi = Common.timeZoneForState(state);
        Calendar cal = Calendar.getInstance();
        String strTZDisplayName = tzi.getDisplayName(tzi.inDaylightTime(cal.getTime()), TimeZone.SHORT);
        String displaytime = " ("+strTZDisplayName+")";


        obs += boldLabel("Sunrise ~")+sunriseTime+displaytime+"<br/>"+boldLabel("Sunset ~")+sunsetTime+displaytime+"<br/><br/>";

        Location currentLocation = LocationHelper.getDefaultLocation(ctx);
        Location destinationLoc = new Location("me");
        destinationLoc.setLatitude(latitude);
        destinationLoc.setLongitude(longitude);

        float distance = (currentLocation.distanceTo(destinationLoc)) / 1000.0F;
        float bearing = currentLocation.bearingTo(destinationLoc);

        NumberFormat oneDp = new DecimalFormat(".0");

        // The bold span covers "Station:", the break and "Distance ~" as one piece; the numbers
        // and units are not bold.
        obs += boldLabel("Station:<br/>Distance ~")+oneDp.format(distance)+ " km <br/>"+boldLabel("Bearing ~")+oneDp.format(bearing)+"°<br/>";


        return obs;

    }

}
