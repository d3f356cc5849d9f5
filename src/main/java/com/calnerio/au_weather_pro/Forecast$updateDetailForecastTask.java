package com.calnerio.au_weather_pro;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Posts the location ids to the forecast service off the UI thread and hands the reply to
 * processDetailResult on the UI thread.
 */
public class Forecast$updateDetailForecastTask extends AsyncTask {
    private final Context context;
    private final List locations;

    public Forecast$updateDetailForecastTask(Context context, List ids) {
        this.context = context;
        this.locations = ids;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {

        String result = "";
        if (!Common.isConnected(context))
        {
            Common.logWarning("No connection - not executing detail forecast task");
        }
        else
        {
            // Builds a JSON array of the ids with their trailing comma removed. Example: ids 12
            // and 34 give {"locations":[12,34]}. An empty list would strip the opening bracket, so
            // callers pass a non-empty list.
            String json = "{\"locations\":[";
            for (int i = 0; i < locations.size(); i++) {
                json += locations.get(i).toString() + ",";
            }
            json = json.substring(0, json.length() - 1) + "]}";
            result = Network.postWws("/UpdateService.svc/forecast" ,json ,context).body;
        }
        // An empty string is returned when offline, which processDetailResult reports as "no
        // detail".
        return result;

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object o) {
        String result = (String) o;
        Common.logDebug("onPostExecute: POST COMPLETE");
        Forecast.processDetailResult(result, locations, context);
    }
}
