/*
 * Receives license-check callbacks for the Favourites screen. a() and a(int) act only while the
 * activity is not finishing, and each refreshes the app message through Favourites.setAppMessage.
 * In a(int), code 291 shows a blocking alert asking the user to reopen the app, while any other
 * code shows dialog 0. b(int) refreshes the message without checking whether the activity is
 * finishing.
 */
package com.calnerio.au_weather_pro;

import com.calnerio.au_weather_retro.R;

final class LicenseCallback3 implements com.google.android.a.a.m {
	private LicenseCallback3(Favourites favourites) {
		super();
		this.favourites = favourites;
	}

	LicenseCallback3(Favourites favourites, byte unused) {
		this(favourites);
	}

	public final void a() {
		if (!this.favourites.isFinishing()) {
			this.favourites.getString(R.string.allow);
            Favourites.setAppMessage(this.favourites);
		}
	}

	public final void a(int code) {
		if (!this.favourites.isFinishing()) {
			this.favourites.getString(R.string.dont_allow);
            Favourites.setAppMessage(this.favourites);
			if (code != 291) {
				this.favourites.showDialog(0);
			}
			else
				Common.showBlockingAlert("License Check Failed", "Could not contact Google Play license services. Please try opening the app again.", this.favourites.context);
		}
	}

	public final void b(int error) {
		String.format(favourites.getString(R.string.application_error), Integer.valueOf(error));
        Favourites.setAppMessage(this.favourites);
	}

	final Favourites favourites;
}
