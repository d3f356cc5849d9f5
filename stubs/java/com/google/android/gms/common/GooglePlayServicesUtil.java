/*
 * Stand-in for the Google Play services GooglePlayServicesUtil, written for this project.
 * The services here are the stand-ins, which hand location work on to the platform, so they are
 * available whenever the platform location service is.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
