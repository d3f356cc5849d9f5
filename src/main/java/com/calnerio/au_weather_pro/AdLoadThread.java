/*
 * Loads the Favourites screen's interstitial ad on a separate thread. run prepares a Looper for
 * that thread first, then calls loadAd with the stored request.
 */
package com.calnerio.au_weather_pro;

import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

final class AdLoadThread extends Thread {
	AdLoadThread(Favourites favourites, AdRequest request) {
		super();
		this.favourites = favourites;
		this.request = request;
	}

	public final void run() {
		Looper.prepare();
		this.favourites.interstitialAd.loadAd(this.request);
	}

	final Favourites favourites;
	final AdRequest request;
}
