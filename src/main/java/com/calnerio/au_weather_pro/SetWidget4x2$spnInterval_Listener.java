package com.calnerio.au_weather_pro;

import android.view.View;
import android.widget.AdapterView;

/**
 * Maps an interval spinner position to an update interval stored in "update_interval".
 */
public class SetWidget4x2$spnInterval_Listener implements AdapterView.OnItemSelectedListener
{
    /**
     * widget is never assigned here, so it must be set before a selection arrives.
     */
    SetWidget4x2 widget;
    
    public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int selectedItemPosition, long selectedId){
       int myInterval = 0;

       // Positions outside 0 to 6 fall back to 30, the same as position 0. Example: position 6
       // stores 720.
       switch (selectedItemPosition)
       {
       case 0:
       default:
          myInterval = 30;
          break;
       case 1:
          myInterval = 60;
          break;
       case 2:
          myInterval = 120;
          break;
       case 3:
          myInterval = 240;
          break;
       case 4:
          myInterval = 360;
          break;
       case 5:
          myInterval = 480;
          break;
       case 6:
          myInterval = 720;
          break;
       }

       Common.logDebug("Settings: Setting interval value=" + myInterval + ": pos=" + selectedItemPosition);
       Common.setPrefInt("update_interval", myInterval, adapterView.getContext());
       widget.setResult(2, null); //has changed
    }

    public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
    }
}
