package com.calnerio.au_weather_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnerio.au_weather_retro.R;

// Adapter for local forecast list
final class ForecastAdapter extends SimpleAdapter
{
	// local colour shares for temp
	final int minColor, maxColor;

	// forecast fragment alias, used for accessing fonts ect
	final fragForecast forecast;
	
	// Forecast rows
	final ArrayList 	items;
			
	// Constructor, assign fields
	ForecastAdapter(fragForecast f, Context context, List<? extends Map<String, ?>> data, 
			String[] from, int[] to, ArrayList items, int minColor, int maxColor) {
	    super(context, data, R.layout.forecast_item_flat_white, from, to);
        this.forecast = f;
        // Rows are read from items, not from data, so both lists must have matching counts.
        this.items = items;
        this.minColor = minColor;
        this.maxColor = maxColor;
	}
	
    @Override
    public final View getView(int position, View convertView, ViewGroup parentView) {
    	
    	String fICode, fIDetail;
        View localView = convertView; 
        
        if (localView == null) { 
            LayoutInflater vi = (LayoutInflater)Common.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            localView = vi.inflate(R.layout.forecast_item_flat_white, null); 
        } 

        // Find forecast code text view
        TextView t = (TextView) localView.findViewById(R.id.txtFIforecast);
        HashMap<String, Object> obj = (HashMap<String, Object>)items .get(position);
        fICode = obj.get("forecast").toString();
        t.setText(fICode);
        t.setTypeface(forecast.mediumFont);
        
        // Find day text view and shorten string
        TextView tt = (TextView) localView.findViewById(R.id.txtFIday);
        tt.setTypeface(forecast.mediumFont);
	    String day = obj.get("day").toString();
	    // Day names are cut to three characters, e.g. "Tuesday" becomes "Tue".
	    if (day.length() > 3)
	    	day = day.substring(0, 3);
        tt.setText(day);

	    // Find min temp text view
	    TextView ttm = (TextView) localView.findViewById(R.id.txtFImin);
	    ttm.setTypeface(forecast.mediumFont);
	    ttm.setTextColor(minColor);
	    ttm.setText(obj.get("min").toString());

	    // Find max temp text view
	    TextView ttx = (TextView) localView.findViewById(R.id.txtFImax);
	    ttx.setTypeface(forecast.mediumFont);
	    ttx.setTextColor(maxColor);
	    ttx.setText(obj.get("max").toString());

	    // Find detail text view and add
        fIDetail = obj.get("detail").toString();
        TextView ttd = (TextView) localView.findViewById(R.id.txtFIforecastDetail);
    	ttd.setText(fIDetail);
        ttd.setTypeface(forecast.regularFont);

	    String imgKey;
	    // When the forecast code is empty the detail text picks the background colour instead.
	    if (!fICode.equals(""))
	    	imgKey = fICode;
	    else
	    	imgKey = fIDetail;

	    // Set weather icon image
	    ImageView iView = (ImageView) localView.findViewById(R.id.imgFIicon);
        // The icon is parsed from its string form, so a non-numeric value throws
        // NumberFormatException.
        int imageId = Integer.parseInt(obj.get("icon").toString());
		iView.setImageDrawable(forecast.getResources().getDrawable(imageId));

        RelativeLayout r;
        r = (RelativeLayout) localView.findViewById(R.id.relForecastImage);
        // Background colour from forecast text
        r.setBackgroundColor(forecast.getResources().getColor(Common.getForecastBackgroundColor(imgKey, false)));

        return localView; 
    }
}
