package com.calnerio.au_weather_pro;

import android.content.DialogInterface;

// Dialog button listener that does nothing
final class NoOpDialogListener implements DialogInterface.OnClickListener {

    /**
     * Used where a dialog button should only close the dialog.
     */
    NoOpDialogListener() { super(); }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
