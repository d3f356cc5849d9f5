/*
 * Stand-in for the Google Play services analytics Tracker, written for this project.
 * It keeps the fields set on it and, with no analytics server here, writes every hit it is
 * sent to the log together with those fields.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {

    private static final String TAG = "Tracker";

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId, String packageName) {
        fields.put("trackingId", trackingId);
        fields.put("appId", packageName);
    }

    public void setAppName(String appName) {
        fields.put("appName", appName);
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(fields);
        all.putAll(hit);
        Log.i(TAG, "hit " + all);
    }
}
