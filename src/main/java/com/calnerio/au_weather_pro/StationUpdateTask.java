/*
 * Background check for station updates: it asks an update service for changes after the last
 * stored update number, falls back to a second address when the first does not answer 200, and
 * hands the response body to StationData.processStationResult while a progress dialog is shown.
 */
package com.calnerio.au_weather_pro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

final class StationUpdateTask extends AsyncTask {
    private final Context context;
	private ProgressDialog progressDialog;

    public StationUpdateTask(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(this.context);
    }

    /**
     * Nulls the dialog in every case, so a second call after cancel or completion does nothing,
     * and any error from dismiss is dropped.
     */
    private void dismissDialog() {
        try {
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        } finally {
        	progressDialog = null;
        }
    }

	@Override
    protected final Object doInBackground(Object[] params) {

        // With no stored number, the request uses 0.
        int lastUpdateNo = Common.getPrefInt("lastupdateno", this.context, 0);

        // Primary Url
        String url = "https://updates.example/auweather/UpdateService.svc/update/" + lastUpdateNo;
        NetworkRequestResult result = Network.getHttpResult(url, this.context);

        if (result.statusCode != 200) {
            // Alt Url
            url = "https://updates-alt.example/auw/UpdateService.svc/update/" + lastUpdateNo;
            Common.logWarning("updateStationsTask: " + "Could not retrieve data: trying alt: " + url);
            result = Network.getHttpResult(url, this.context);
        }
        
        // The alternate's body is returned whatever its status.
        return result.body;
    }


    @Override
    protected final void onCancelled() {
        dismissDialog();
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {
	     String xml = (String) result;
	
	     dismissDialog();
	     StationData.processStationResult(xml, this.context);
	}

	@Override
    protected final void onPreExecute() {
		progressDialog.setMessage("Checking stations...");
		progressDialog.show();
	}
}
