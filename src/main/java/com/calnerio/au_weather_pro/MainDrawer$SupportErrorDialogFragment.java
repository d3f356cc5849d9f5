package com.calnerio.au_weather_pro;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog fragment for Play services errors. onCreateDialog returns the dialog field, which starts
 * out null.
 */
public class MainDrawer$SupportErrorDialogFragment extends DialogFragment {
  private Dialog dialog = null; 
  public MainDrawer$SupportErrorDialogFragment() {
    super();
  }
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Return a Dialog to the DialogFragment.
    return dialog;
  }
}
