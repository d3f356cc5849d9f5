/*
 * Stand-in for the AppBrain SDK entry point (com.appbrain.i_2), written for this project.
 * a(Context) starts it, a() gives the ad service, b() the remote settings. No settings come from a
 * server here: a setting reads the SDK's own preference file and falls back to the default.
 */
package com.appbrain;

import android.content.Context;
import android.content.SharedPreferences;

public final class i_2 {

    private static final String SETTINGS_FILE = "com.appbrain.settings";

    private static Context appContext;
    private static g_2 service;

    private i_2() {
    }

    /** Starts the SDK. */
    public static synchronized void a(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The ad service. */
    public static synchronized g_2 a() {
        if (service == null) {
            service = new g_2();
        }
        return service;
    }

    /** The remote settings; a(Context) must have run. */
    public static synchronized RemoteSettings b() {
        return new RemoteSettings(appContext.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE));
    }

    public static final class RemoteSettings {
        private final SharedPreferences preferences;

        RemoteSettings(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /** The setting under key, or defaultValue when it is not set. */
        public String a(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }
    }
}
