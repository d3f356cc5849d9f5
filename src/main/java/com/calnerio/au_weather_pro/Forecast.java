/*
 * Keeps a cache of multi-day forecasts for each location in the ForecastDetail table and refreshes
 * it from a web service. updateDetailForecastIfRequired loads each requested location's row and
 * checks its age against a four-hour window. When no location is fresh and a connection exists, it
 * starts updateDetailForecastTask with the stale ids. The task posts the id list as JSON in the
 * background and passes the reply to processDetailResult on the UI thread. processDetailResult
 * parses the reply, updates or inserts the row, and posts an EventBus MessageEvent so listeners
 * can refresh. All database access goes through the static Database.database handle that
 * Database.openStationDatabase opens.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;
import org.json.JSONObject;

public class Forecast {

    /**
     * Zero means no location has been set; load logs a warning when it is called in that state.
     */
    public int locationId = 0;
    /**
     * The per-day forecast texts are kept exactly as the service returns them and are written back
     * unchanged into the columns of the same names.
     */
    public String today;
    public String day1;
    public String day2;
    public String day3;
    public String day4;
    public String day5;
    public String day6;
    /**
     * Seconds since the epoch of the service's update, compared against Calendar time divided by
     * 1000 in both freshness checks; zero marks a reply that carries no forecast.
     */
    public long updatedUnix = 0;


    @SuppressWarnings("unused")
	static protected void processDetailResult(String result, List locations, Context context)  {
        try
        {
            Common.logDebug("processForecastDetailResult: FC Detail result: " + result);
            if (result != null && !result.equals(""))
            {
                JSONObject json = new JSONObject(result);
                JSONObject fcResult = json.getJSONObject("GetFCResult");
                long updatedUnix = fcResult.getInt("UpdatedUnix");
                // A zero UpdatedUnix is treated as no forecast: nothing is saved and no event is
                // posted.
                if (updatedUnix != 0)
                {
                    Forecast fd = new Forecast();
                    fd.updatedUnix = updatedUnix;
                    fd.locationId = fcResult.getInt("Location");
                    // The comparison is on text: locations.get(0) equal to "1234" and Location
                    // 1234 match. A non-String element never matches, and the cast below then
                    // throws, so the service's id is kept.
                    if (!(fd.locationId + "").equals(locations.get(0)))
                    {
                        Common.logWarning("processForecastDetailResult: Retrieved forecast detail (" + fd.locationId + ") does not match requested forecast location=" + locations.get(0));
                       try{
                        fd.locationId = Integer.parseInt((String) (locations.get(0)));
                       }
                        catch(Exception ex)
                       {
                        Common.logWarning("processForecastDetailResult: !! could not parse INT from location=" + locations.get(0));
                       }
                    }
                    fd.today = fcResult.getString("Today");
                    fd.day1 = fcResult.getString("Day1");
                    fd.day2 = fcResult.getString("Day2");
                    fd.day3 = fcResult.getString("Day3");
                    fd.day4 = fcResult.getString("Day4");
                    fd.day5 = fcResult.getString("Day5");
                    fd.day6 = fcResult.getString("Day6");

                    boolean success = false;

                    // Choosing UPDATE or INSERT by whether the row exists keeps at most one row
                    // per loc_id, in line with the UNIQUE constraint on that column.
                    if (fd.existsInDatabase(context))
                    {
                        Common.logDebug("Forecast.save: updating");
                        success = fd.updateRecord(context);
                    }
                    else
                    {
                        Common.logDebug("Forecast.save: adding");
                        success = fd.insertRecord(context);
                    }

                    if (success) // notify that forecast has been updated (to refresh)
                    {
                        Common.logDebug("processForecastDetailResult: Retrieved forecast detail saved to loc_id=" + fd.locationId);
                        Common.logDebug("processForecastDetailResult: GR: send refresh from updateForecastRecord ('fcd')");
                        EventBus.getDefault().post(new MessageEvent("forecast detail"));
                    } else
                        Common.logWarning("processForecastDetailResult: Retrieved forecast detail NOT saved!");
                }
            } else
            {
                 EventBus.getDefault().post(new MessageEvent("no detail"));

            }

        } catch (Exception ex)
        {
            Common.logHandledError("processForecastDetailResult: error", ex);
        }

    }


    /**
     * Sets locationId before querying, so even on a miss the object refers to the requested id. It
     * copies the first matching row into the fields and returns true only then. A failed query,
     * such as one against a missing table, creates ForecastDetail and returns false, so the caller
     * treats the location as stale.
     */
    private boolean loadByLocationId(Context context, int id) {
        boolean found = false;
        this.locationId = id;
        if (Database.openStationDatabase(context)) {
            try {
            String sql = "SELECT * FROM ForecastDetail WHERE loc_id=" + locationId;
            Cursor cur = Database.database.rawQuery(sql, null);
            if (cur != null) {

                if (cur.moveToFirst()) {
                    today      =cur.getString(cur.getColumnIndex("Today"));
                    day1       =cur.getString(cur.getColumnIndex("Day1"));
                    day2       =cur.getString(cur.getColumnIndex("Day2"));
                    day3              =cur.getString(cur.getColumnIndex("Day3"));
                    day4   =cur.getString(cur.getColumnIndex("Day4"));
                    day5      =cur.getString(cur.getColumnIndex("Day5"));
                    day6   =cur.getString(cur.getColumnIndex("Day6"));
                    updatedUnix   =cur.getInt(cur.getColumnIndex("UpdatedUnix"));
                    found = true;
                }
                cur.close();
            }
        }
        catch(Exception ex)
        {
            Common.logWarning("Forecast.load: could not retrieve from ForecastDetail");
            // createDetailTable opens the database itself; the close that follows releases it in
            // this path too.
            createDetailTable(context);
        }
            Database.closeStationDatabase();

        }
        return found;
    }
    /**
     * Returns true when a refresh was wanted, that is when no listed location was fresh, even if
     * no task started for lack of a connection. It returns false for an empty list or when any
     * location is fresh. Example: for ["10","20"], where 10 was updated two hours ago and 20 has
     * no row, freshOne becomes true, so nothing is requested and the result is false.
     */
    public static boolean updateDetailForecastIfRequired(Context context, ArrayList locations) {
        boolean requiresUpdate = false;
        if (locations.size() == 0) // nothing to process
            Common.logWarning("updateDetailForecastIfRequired: no update stations specified");
        else
        {
            ArrayList refreshList=new ArrayList();
            boolean freshOne = false;
            for (int i=0; i < locations.size(); i++) {
                try
                {
                    // Each element must be a numeric String; any other element throws here, is
                    // logged, and is left out of both refreshList and the freshness decision.
                    int locationId = Integer.parseInt((String) locations.get(i));

                    Forecast fd = new Forecast();

                    boolean isFresh = false;
                    if (fd.loadByLocationId(context, locationId)) {
                        Common.logDebug("IsFresh=" + fd.isFresh() + "loc_id=" + locationId);
                        isFresh = fd.isFresh();
                    } else
                    {
                        Common.logDebug("NOT FRESH: isFresh could not load forecast detail for loc_id=" + locationId);
                    }

                    if (!isFresh)
                    {
                        refreshList.add(locations.get(i));
                        Common.logDebug("updateDetailForecastIfRequired: Adding for detail forecast update: " + locationId);
                    }
                    else
                    {
                        freshOne = true;
                        Common.logDebug("updateDetailForecastIfRequired: Not adding for detail forecast update: " + locationId);

                    }
                }
                catch (Exception ex)
                {
                    Common.logHandledError("updateDetailForecastIfRequired: id=" + (String) locations.get(i), ex);
                }
            }
            // A single fresh location suppresses the whole refresh, including the stale locations
            // already collected in refreshList.
            if (freshOne != true) {
                Common.logInfo("updateDetailForecastIfRequired: updating");
                if (!Common.isConnected(context))
                {
                    Common.logInfo("No connection - not updating detail forecast.");
                }
                else
                {
                    if (refreshList.size() == 0) // nothing to process
                        Common.logWarning("updateDetailForecast: no update stations specified");
                    else
                    {
                        Common.logInfo("updateDetailForecast");
                        new updateDetailForecastTask(context,refreshList).execute();
                    }
                }
                requiresUpdate = true;
            } else
                Common.logInfo("updateDetailForecastIfRequired: not updating: fresh one found");
        }
        return requiresUpdate;
    }

    /**
     * Fresh means updated within the last four hours. Example: with now at 1,000,000 s the cutoff
     * is 985,600 s, so an updatedUnix of 990,000 is fresh and 980,000 is not. An object that was
     * never loaded (updatedUnix 0) is never fresh.
     */
    private boolean isFresh()
    {
        Calendar testTime = Calendar.getInstance();
        // adjust to suit forecast refresh
        testTime.add(Calendar.HOUR, -4);

        boolean isFresh = false;
        long cutoffUnix = (testTime.getTimeInMillis()/1000);
        Common.logInfo("Check Forecast detail Unix=" + updatedUnix + " > " + cutoffUnix);
        if ( updatedUnix > (testTime.getTimeInMillis()/1000))
        {
            isFresh = true;
            Common.logInfo("FRESH: Check Forecast detail Unix=" + updatedUnix + " > " + cutoffUnix);
        }
        else
        {
            Common.logInfo("NOT FRESH: Check Forecast detail Unix=" + updatedUnix + " > " + cutoffUnix);
        }
        return isFresh;
    }


    /**
     * IF NOT EXISTS makes repeated calls harmless. Columns other than _id have no declared type,
     * so SQLite keeps whatever type each value is bound as. Because loc_id is UNIQUE, a second
     * INSERT for the same location fails.
     */
    public static void createDetailTable(Context context)
    {
        Common.logInfo("checkForecastDetailTable: checking for radar table");
        try
        {
            if (Database.openStationDatabase(context))
            {
                Database.database.execSQL("CREATE  TABLE IF NOT EXISTS ForecastDetail (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , loc_id  NOT NULL  UNIQUE, Today , Day1 , Day2 , Day3 , Day4 , Day5 , Day6 , UpdatedUnix)");
                Common.logInfo("checkForecastDetailTable: ForecastDetail table created");
            }
        } catch (Exception ex) {
            Common.logHandledError("checkForecastDetailTable: create radar table", ex);
        }
    }

    /**
     * Returns true once the statement runs, whether or not any row matched loc_id. Only Error is
     * caught, so an SQL exception propagates to processDetailResult, which logs it and posts no
     * event.
     */
    private boolean updateRecord(Context context) {
        Common.logDebug("update forecast");

        boolean result = false;
        if (Database.openStationDatabase(context)) {
            String sql = "UPDATE ForecastDetail SET Today =?, Day1 =?, Day2 =? , Day3=?,Day4 =? , Day5 =?,Day6=?,UpdatedUnix =?  WHERE loc_id =?";

            try {
                Database.database.execSQL(sql, new Object[]{today, day1, day2, day3, day4, day5, day6, updatedUnix, locationId});
                result = true;
            } catch (Error err) {
                Common.logHandledError("Forecast.update", err);
            }
        }
        return result;
    }

    /**
     * Binds the values in the same order as updateRecord, with loc_id last. Only Error is caught
     * here as well, so a UNIQUE violation on loc_id reaches the caller's catch.
     */
    private boolean insertRecord(Context context) {
        Common.logDebug("insert forecast");
        boolean result = false;
        if (Database.openStationDatabase(context))
        {
            String sql = "INSERT INTO ForecastDetail (Today ,Day1 ,Day2 ,Day3 ,Day4   ,Day5 , Day6   ,UpdatedUnix ,loc_id)VALUES(?,?,?,?,?,?,?,?,?)";
            try {
                Common.logDebug("insert: " + sql);
                Database.database.execSQL(sql, new Object[]{today, day1, day2, day3, day4, day5, day6, updatedUnix, locationId});
                result = true;
            } catch (Error err) {
                Common.logHandledError("EventObject.insert", err);
            }
        }
        return result;
    }

    /**
     * Uses an eight-hour window, twice that of isFresh, so a forecast past the refresh threshold
     * can still be shown for a further four hours.
     */
    public final boolean isFreshForUi()
    {
        Calendar testTime = Calendar.getInstance();
        testTime.add(Calendar.HOUR, -8);

        boolean isFresh = false;
        long cutoffUnix = (testTime.getTimeInMillis()/1000);
        if (updatedUnix > (testTime.getTimeInMillis()/1000))
        {
            isFresh = true;
            Common.logInfo("TRUE: Check Forecast detail FRESH FOR UI Unix=" + updatedUnix + " > " + cutoffUnix);
        }
        else
        {
            Common.logInfo("FALSE: Check Forecast detail FRESH FOR UI Unix=" + updatedUnix + " > " + cutoffUnix);
        }
        return isFresh;
    }
/**
 * Loads the row for the current locationId; a zero id is still queried, only with a warning first.
 */
public final boolean load(Context context) {
    if (locationId == 0)
    {
        Common.logWarning("Forecast.load: WARNING Loading without Location ID set!!!");
    }
    return loadByLocationId(context, locationId);
}
/**
 * Checks for a row through Database.recordExists, with a loc_id condition built from the int id.
 */
public final boolean existsInDatabase(Context context) {

    boolean result = Database.recordExists("ForecastDetail", "loc_id=" + locationId, context);
    if (!result) {
        Common.logDebug("Forecast.exists: loc_id='" + locationId + "' does not exist.");
    }
    return result;
}

    /**
     * Holds the Context and id list for the whole request, so onPostExecute can hand the same list
     * to processDetailResult.
     */
    public static class updateDetailForecastTask extends AsyncTask {
        private final Context context;
        private final List locations;

        public updateDetailForecastTask(Context context, List ids) {
            this.context = context;
            this.locations = ids;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {

            String result = "";
            // The connection is checked again here because it may drop between scheduling and
            // running. The empty result then makes processDetailResult post "no detail".
            if (!Common.isConnected(context))
            {
                Common.logWarning("No connection - not executing detail forecast task");
            }
            else
            {
                // Builds the body as text: ids "12" and "34" give {"locations":[12,34]} once the
                // trailing comma is cut. Each id is written unquoted, so the ids appear as JSON
                // numbers.
                String json = "{\"locations\":[";
                for (int i = 0; i < locations.size(); i++) {
                    json += locations.get(i).toString() + ",";
                }
                json = json.substring(0, json.length() - 1) + "]}";
                // Only the response body is kept and returned to onPostExecute.
                result = Network.postWws("/UpdateService.svc/forecast" ,json ,context).body;
            }
            return result;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread, so the database writes and EventBus posts in
            // processDetailResult happen there.
            String result = (String) o;
            Common.logDebug("onPostExecute: POST COMPLETE");
            Forecast.processDetailResult(result, locations, context);
        }
    }
}
