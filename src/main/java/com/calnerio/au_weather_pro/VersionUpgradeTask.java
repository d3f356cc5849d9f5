package com.calnerio.au_weather_pro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calnerio.au_weather_retro.R;

/**
 * Background task that runs a setup step for the given version code, then shows the updates
 * message.
 */
final class VersionUpgradeTask extends AsyncTask {

    private ProgressDialog progressDialog;
    // The screen that starts the task: dialogs need its window.
    private final Context context;

	public VersionUpgradeTask(Context context) {
		this.context = context;
		// Built here, so onPreExecute always has a dialog to show.
		this.progressDialog = new ProgressDialog(context);
	}

	protected final Object doInBackground(Object[] params) {
		// The caller must pass an Integer[] whose first element is the version code. Any other
		// array type fails this cast.
		Integer versionCode = ((Integer[])params)[0];
		Common.upgradeVersion(Common.appContext, versionCode.intValue());
		return Boolean.valueOf(true);
	}

	protected final void onPostExecute(Object result) {
		try {
			// The dismiss may throw if the dialog's window has already gone. Any exception is
			// swallowed, and the field is cleared either way.
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		} catch(IllegalArgumentException e) {
		} catch(Exception e) {
		} finally {
			this.progressDialog = null;
		}

		try {
			// Showing a dialog can throw once the screen has gone. The failure is logged
			// rather than raised.
			new AlertDialog.Builder(
                    this.context).setMessage(Common.appContext.getResources()
                    .getText(R.string.updates)).setPositiveButton("OK", null).show();
		}
        catch (Exception e) {
			Common.logHandledError("Could not show version upgrade dialog", e);
		}
	}

	protected final void onPreExecute() {
        progressDialog.setMessage("Preparing Au Weather...");
		try {
			this.progressDialog.show();
		}
        catch (Exception e) {
			Common.logHandledError("Cannot show preparing dialog", e);
		}
	}
}
