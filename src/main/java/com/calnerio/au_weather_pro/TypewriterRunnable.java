/*
 * Shows the first retryCount characters of the summary title, then increments it and reposts
 * itself; a title "Rain" run from 0 shows "", "R", "Ra", "Rai", "Rain" and then stops.
 */
package com.calnerio.au_weather_pro;

// Runnable to animate TextView title
final class TypewriterRunnable implements Runnable {
    final fragSummary summary;
    TypewriterRunnable(fragSummary s)  { summary = s; }

    @Override
    public void run() {

        summary.forecastDetailText.setText(summary.pageTitle.subSequence(0, summary.retryCount++));
        if(summary.retryCount <= summary.pageTitle.length())
 	       summary.handler.postDelayed(this, summary.delayMillis);
}

}
