/*
 * Dialog button handler that ends the process with System.exit(0) for any button.
 */
package com.calnerio.au_weather_pro;

import android.content.DialogInterface;

final class MainExitListener implements DialogInterface.OnClickListener {
	MainExitListener(Main main) {
		super();
		this.main = main;
	}

	public final void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}

	final Main main;
}
