/*
 * Stand-in for the Google Play services (AdMob) ad listener, written for this project.
 * Listeners extend it and override the events they need; each event does nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
