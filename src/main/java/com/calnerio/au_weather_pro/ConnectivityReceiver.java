/*
 * Reacts to connectivity-change broadcasts by asking the summary fragment to refresh its data with
 * refreshData(false), unless the intent reports that no connection is left.
 */
package com.calnerio.au_weather_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Monitor phone connections and retry loading if weather data fails due to loss of connection
final class ConnectivityReceiver extends BroadcastReceiver {

	final fragSummary summary;
	ConnectivityReceiver(fragSummary s) { summary = s; }

	// Retry loading weather summary after changes to active network
    @Override
    public final void onReceive(Context context, Intent intent) {

            boolean noConnectivity;
            noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    Boolean.FALSE);

            String reason;
            reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);

            boolean isFailover;
            isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, Boolean.FALSE);

            NetworkInfo currentNetworkInfo;
            currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            NetworkInfo otherNetworkInfo;
            otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            // EXTRA_NO_CONNECTIVITY is read with a false default, so an intent without that extra
            // also triggers a refresh. Any change that leaves some network up, such as a failover
            // from one network to another, refreshes too.
            if (noConnectivity == false)
               summary.refreshData(false);
        
    }
}
