/*
 * Loads warnings off the UI thread: doInBackground parses the feed at params[0] into
 * warnings.items through SaxHelper2, then onPostExecute binds the list to an RssAdapter, closes
 * the progress dialog and tells the user when nothing was found.
 */
package com.calnerio.au_weather_pro;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.MalformedURLException;

@TargetApi(3)
final class WarningsLoadTask2 extends AsyncTask {

    final Warnings warnings;

    WarningsLoadTask2(Warnings warnings) {
        this.warnings = warnings;
    }

    private String fetchWarnings(String... params) {

        SaxHelper2 saxHelper = null;
        try {
            saxHelper = new SaxHelper2(warnings, params[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Common.logHandledError("SAXHelper Error: " + e.getMessage(), e);
        }

        if (saxHelper != null) saxHelper.parse();

        // The result carries nothing; the data reaches the UI through warnings.items.
        return "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        // The cast needs the task to be started with String arguments.
        return this.fetchWarnings((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.warnings.listView.setAdapter(new RssAdapter(this.warnings, this.warnings.items));
        try {
            if ((this.warnings.progressDialog != null) && (this.warnings.progressDialog.isShowing())) {
                this.warnings.progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
        } finally {
            this.warnings.progressDialog = null;
        }
        // The channel post counts, so zero means neither a channel nor an item was parsed.
        if (this.warnings.items.size() == 0) {
            Toast.makeText(this.warnings.context, "No warnings found", Toast.LENGTH_LONG).show();
        }
    }
}
