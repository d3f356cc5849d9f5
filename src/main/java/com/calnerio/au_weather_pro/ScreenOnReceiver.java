package com.calnerio.au_weather_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the Ticker when the screen turns on, so it shows current data right away.
 */
final class ScreenOnReceiver extends BroadcastReceiver {
	final Ticker ticker;

	ScreenOnReceiver(Ticker ticker) {
		this.ticker = ticker;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
        Common.logDebug("Screen on!");
		Ticker.onTick(this.ticker);
    }
}
