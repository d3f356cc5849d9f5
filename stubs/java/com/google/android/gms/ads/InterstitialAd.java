/*
 * Stand-in for the Google Play services (AdMob) interstitial ad, written for this project.
 * There is no ad server behind it: every load ends in onAdFailedToLoad
 * (ERROR_CODE_INTERNAL_ERROR) on the main thread, so the ad never becomes loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Callers may load from a worker thread; the answer always arrives on the main thread. */
    public void loadAd(final AdRequest request) {
        // Without a unit id, the real ad throws at loadAd. This one only logs null.
        handler.post(new Runnable() {
            public void run() {
                loaded = false;
                Log.w(TAG, "No interstitial for unit " + adUnitId + " in " + context.getPackageName() + " (" + request + ")");
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "show() called before an interstitial was loaded");
        }
    }
}
