/*
 * Loads the warnings feed off the UI thread and then shows it. doInBackground hands the first
 * parameter, the feed address, to SaxHelper, which fills the fragment's warnings list.
 * onPostExecute then binds that list to the list view, dismisses any progress dialog, and shows a
 * toast when the list is empty.
 */
package com.calnerio.au_weather_pro;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.MalformedURLException;

@TargetApi(3)
final class WarningsLoadTask extends AsyncTask  {

    final fragWarnings warnings;
    WarningsLoadTask(fragWarnings f) { warnings = f; }


    private String parseFeed(String... params) {

        SaxHelper saxHelper = null;

        try {
            // On a bad URL saxHelper stays null and nothing is parsed.
            saxHelper = new SaxHelper(warnings, params[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Common.logHandledError("SAXHelper Error: " + e.getMessage(), e);
        }

        if (saxHelper != null) saxHelper.parseContent();

        return "";

    }

    @Override
    protected final Object doInBackground(Object[]  params) {
        return parseFeed((String[])params);
    }

    @Override
    protected final void onPostExecute(Object result) {

        warnings.listView.setAdapter(
                new RssAdapter(warnings.context, warnings.warnings));

        try {
            // The dialog reference is cleared in finally, so it is null afterwards whether
            // dismissal worked or threw, for example when the dialog's window is already gone.
            if (warnings.progressDialog != null && warnings.progressDialog.isShowing()) {
                warnings.progressDialog.dismiss();
            }

        } catch (IllegalArgumentException e) { // Do Nothing. Dialog is gone Already.
        }
        catch (Exception e) { // Do Nothing.
        }
        finally {
            warnings.progressDialog = null;
        }

        if (warnings.warnings.size() == 0)
            Toast.makeText(warnings.context, "No warnings found", Toast.LENGTH_LONG).show();
    };
    
}
