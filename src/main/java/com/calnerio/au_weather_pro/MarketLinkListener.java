package com.calnerio.au_weather_pro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calnerio.au_weather_retro.R;

// onClick implementation to intercept dialog back for user to go to Google Play store
final class MarketLinkListener implements DialogInterface.OnClickListener {

    MarketLinkListener() { super(); }

    @Override
    public final void onClick(DialogInterface d, int r) {

        // Jump to URI of app in store
        Uri uri = Uri.parse(Common.appContext.getString(R.string.auProMarketLink));
        // Opens the store link from resources, then exits the process.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The application context starts activities only in a new task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Common.appContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Common.logHandledError("MarketLinkListener: no app opens the store link", e);
        }
        
        // The whole process ends even if the store fails to open.
        System.exit(0);
    }
}
