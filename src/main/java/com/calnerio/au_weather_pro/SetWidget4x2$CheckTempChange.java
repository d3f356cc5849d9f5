package com.calnerio.au_weather_pro;

import android.widget.CompoundButton;

/**
 * Saves the status bar temperature checkbox as a 0 or 1 preference.
 */
public class SetWidget4x2$CheckTempChange implements CompoundButton.OnCheckedChangeListener
{
    final SetWidget4x2 widget;
    
    public SetWidget4x2$CheckTempChange(SetWidget4x2 widget)
    {
        this.widget = widget;
    }
           
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        // Reads the checkbox field rather than isChecked; both hold the same state here.
        if(widget.statusTempCheck.isChecked())
           Common.setPrefInt("status_temp", 1, compoundButton.getContext());
        else
            Common.setPrefInt("status_temp", 0, compoundButton.getContext());
        // Result 2 marks a change; Save later overwrites it with RESULT_OK.
        widget.setResult(2, null);
     }
}
