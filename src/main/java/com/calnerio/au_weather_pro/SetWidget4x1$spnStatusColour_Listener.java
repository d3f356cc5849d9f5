package com.calnerio.au_weather_pro;

import android.view.View;
import android.widget.AdapterView;

/**
 * Saves the status bar colour spinner position as "sb_colour".
 */
public class SetWidget4x1$spnStatusColour_Listener implements AdapterView.OnItemSelectedListener
{
    /**
     * widget is never assigned here, so it must be set before a selection arrives.
     */
    SetWidget4x1 widget;
        
    /**
     * The stored value is the list position, so reordering the list changes what saved values
     * mean.
     */
    public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int selectedItemPosition, long selectedId){
       Common.logDebug("Settings: Setting statusbar colour value=" + selectedItemPosition);
       Common.setPrefInt("sb_colour",(int)selectedItemPosition, adapterView.getContext());
       widget.setResult(2, null); //has changed
    }

    public void onNothingSelected(android.widget.AdapterView<?> adapterView){
    }
}
