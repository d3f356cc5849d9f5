/*
 * Hides the summary fragment's progress bar when run; INVISIBLE, unlike GONE, keeps the bar's
 * space in the layout.
 */
package com.calnerio.au_weather_pro;

import android.view.View;

// Hide progress bar after set load delay
final class HideProgressRunnable implements Runnable {
    final fragSummary summary;

    HideProgressRunnable(fragSummary s) { summary = s; }

    public void run()   {

        Common.logDebug("fragSummary: hide progress after delay");
        summary.progressBar.setVisibility(View.INVISIBLE);
    }
}
