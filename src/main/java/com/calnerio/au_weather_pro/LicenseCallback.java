/*
 * Callback that reports a license result to Main; each method does nothing once Main is finishing
 * and otherwise refreshes its app message through Main.setAppMessage.
 */
package com.calnerio.au_weather_pro;

import com.calnerio.au_weather_retro.R;

final class LicenseCallback implements com.google.android.a.a.m {
	final Main main;

	private LicenseCallback(Main main) {
		this.main = main;
	}

	/**
	 * The byte parameter is ignored; this constructor only forwards to the private one.
	 */
	LicenseCallback(Main main, byte tag) {
		this(main);
	}

    @Override
    public final void a() {
        if (!this.main.isFinishing()) {
			this.main.getString(R.string.allow);
			Main.setAppMessage(this.main);
        }
    }

    @Override
    public final void a(int reason) {
        if (!this.main.isFinishing()) {
            this.main.getString(R.string.dont_allow);
            Main.setAppMessage(this.main);
            // A reason of 291 gets a blocking alert telling the user to reopen the app; any other
            // reason shows Main's dialog 0.
            if (reason == 291) {
                Common.showBlockingAlert("License Check Failed", "Could not contact Google Play license services. Please try opening the app again.", this.main.context);
            } else {
                this.main.showDialog(0);
            }
        }
    }

    @Override
    public final void b(int errorCode) {
        if (!this.main.isFinishing()) {
            String.format(this.main.getString(R.string.application_error), errorCode);
            Main.setAppMessage(this.main);
        }
    }

}
