package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Saves the text colour spinner position under the "widget_bg" key.
 */
public class SetWidget4x1$spnTextColour_Listener implements AdapterView.OnItemSelectedListener
{
    final SetWidget4x1 widget;
    
    Activity activity;
    ArrayAdapter adapter;
            
    public SetWidget4x1$spnTextColour_Listener(SetWidget4x1 widget, Activity myActivity, ArrayAdapter myAdapter)
    {
        this.widget = widget;
        activity = myActivity;
        adapter = myAdapter;
    }
    
    /**
     * It also fires once on first layout, storing position 0.
     */
    public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int selectedItemPosition, long selectedId)
    {
       Common.logDebug("Settings: Setting theme value=" + selectedItemPosition);
       Common.setPrefInt("widget_bg",(int)selectedItemPosition, adapterView.getContext());
       // Result 2 marks a change unless Save replaces it.
       widget.setResult(2, null); //has changed
    }

    public void onNothingSelected(android.widget.AdapterView<?> adapterView)
    {
    }
}
