package com.calnerio.au_weather_pro;

import android.content.DialogInterface;

// onClick implementation that dismisses the dialog and exits the application
final class ExitDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) { dialog.dismiss(); System.exit(0); }
}
