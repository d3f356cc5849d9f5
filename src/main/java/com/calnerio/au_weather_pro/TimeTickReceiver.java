/*
 * Broadcast receiver that runs one Ticker.onTick for its ticker on every broadcast, ignoring the
 * intent and without logging.
 */
package com.calnerio.au_weather_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeTickReceiver extends BroadcastReceiver {
	final Ticker ticker;

	TimeTickReceiver(Ticker ticker) {
		this.ticker = ticker;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
        Ticker.onTick(this.ticker);
    }
}
