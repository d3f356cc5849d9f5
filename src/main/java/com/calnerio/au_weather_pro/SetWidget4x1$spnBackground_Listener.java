package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Saves the background spinner position as the "widget_back" preference.
 */
public class SetWidget4x1$spnBackground_Listener implements AdapterView.OnItemSelectedListener
{
    final SetWidget4x1 widget;
    
    Activity activity;
    ArrayAdapter adapter;
            
    public SetWidget4x1$spnBackground_Listener(SetWidget4x1 widget, Activity myActivity, ArrayAdapter myAdapter)
    {
       this.widget = widget;
       activity = myActivity;
       adapter = myAdapter;
    }
    
    /**
     * The spinner also calls this once when first laid out, so position 0 is saved without any
     * user action.
     */
    public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int selectedItemPosition, long selectedId){
       Common.logDebug("Settings: Setting background value=" + selectedItemPosition);
       Common.setPrefInt("widget_back",(int)selectedItemPosition, adapterView.getContext());
       // Result 2 marks a change unless Save replaces it.
       widget.setResult(2, null); //has changed
    }

    public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
    }
}
