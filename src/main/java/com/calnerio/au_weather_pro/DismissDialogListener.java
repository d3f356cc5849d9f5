package com.calnerio.au_weather_pro;

import android.content.DialogInterface;

// onClick implementation that dismisses the dialog
final class DismissDialogListener implements DialogInterface.OnClickListener {

	/**
	 * Dismiss only.
	 */
	public final void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
