/*
 * Callback that reports a license result to MainDrawer; unlike the Main version, it records a
 * passing check in preferences and shows a blocking alert for every refusal instead of a dialog.
 * Each method skips the UI when MainDrawer is finishing.
 */
package com.calnerio.au_weather_pro;

import java.util.Calendar;

import com.calnerio.au_weather_retro.R;

final class LicenseCallback2 implements com.google.android.a.a.m {
	final MainDrawer mainDrawer;

	private LicenseCallback2(MainDrawer mainDrawer2) {
		this.mainDrawer = mainDrawer2;
	}

	/**
	 * The byte parameter is ignored.
	 */
	LicenseCallback2(MainDrawer mainDrawer2, byte tag) {
		this(mainDrawer2);
	}

    @Override
    public final void a() {
		// Stores lc=1 and the current time in milliseconds as last_check before the finishing
		// check, so a pass is recorded even if the activity is closing.
		Common.setPrefInt("lc", 1, this.mainDrawer.context);
		Common.setPrefLong("last_check", Calendar.getInstance().getTimeInMillis(), this.mainDrawer.context);
        if (!this.mainDrawer.isFinishing()) {
			this.mainDrawer.getString(R.string.allow);
			MainDrawer.setAppMessage(this.mainDrawer);
        }
    }

    @Override
    public final void a(int reason) {
        if (!this.mainDrawer.isFinishing()) {
            this.mainDrawer.getString(R.string.dont_allow);
            MainDrawer.setAppMessage(this.mainDrawer);
            // Reason 291 and every other reason differ only in the alert's message text.
            if (reason == 291) {
                Common.showBlockingAlert(this.mainDrawer.getString(R.string.licenseCheckFailed), this.mainDrawer.getString(R.string.couldNotContactGooglePlay), this.mainDrawer.context);
            } else {
                Common.showBlockingAlert(this.mainDrawer.getString(R.string.licenseCheckFailed), this.mainDrawer.getString(R.string.licenseCheckFailedMessage), this.mainDrawer.context);
            }
        }
    }

    @Override
    public final void b(int errorCode) {
        if (!this.mainDrawer.isFinishing()) {
            String.format(this.mainDrawer.getString(R.string.application_error), errorCode);
            MainDrawer.setAppMessage(this.mainDrawer);
        }
    }

}
