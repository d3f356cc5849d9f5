/*
 * Builds one row per station for the location picker list, reusing a given row when there is one
 * and filling its text view with the station name in the picker's regular font. Rows are read by
 * position from the owner's stations list, not from the data list passed to SimpleAdapter. The two
 * lists must therefore keep the same length and order.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnerio.au_weather_retro.R;

//Adapter for local station list
final class LocationListAdapter extends SimpleAdapter
{
    final locationselect owner;
	// Constructor, assign fields
	LocationListAdapter(locationselect lSelect, Context context, List<? extends Map<String, ?>> data,
			String[] from, int[] to) {
	    super(context, data, R.layout.location_item, from, to);
        owner = lSelect;
	}
	
	// Recycle rows
    @Override
    public final View getView(int position, View convertView, ViewGroup parentView) {
    	
        View localView = convertView;
        if (localView == null) {

            LayoutInflater vi = (LayoutInflater)owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            localView = vi.inflate(R.layout.location_item, null);
        } 

        // Set text, font type 
        HashMap<String, Object> row = (HashMap<String, Object>) owner.stations.get(position);
        TextView stationText = (TextView) localView.findViewById(R.id.txtItem);
        // A row without a "station" entry throws NullPointerException here.
        stationText.setText(row.get("station").toString());
        stationText.setTypeface(owner.robotoRegularFont);

        return localView; 
    }

}
