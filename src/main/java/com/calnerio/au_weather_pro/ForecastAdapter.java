/*
 * Binds one forecast row per position into a recycled row layout. Each row is a map read from the
 * items list passed to the constructor, not from the data list given to SimpleAdapter. Its
 * forecast, day, min, max and detail values go into the matching text views with the fragment's
 * fonts and the stored min and max colours. The row's icon id sets the image, and the background
 * behind it is coloured from the forecast text, or from the detail text when the forecast text is
 * empty.
 */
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
        this.items = items;
        this.minColor = minColor;
        this.maxColor = maxColor;
	}
	
    @Override
    public final View getView(int position, View convertView, ViewGroup parentView) {
    	
    	String fICode, fIDetail;
        View localView = convertView; 
        
        // A row is inflated only when no view is offered for reuse; a reused view keeps its old
        // values, so every field below is set again on each call.
        if (localView == null) { 
            LayoutInflater vi = (LayoutInflater)Common.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            localView = vi.inflate(R.layout.forecast_item_flat_white, null); 
        } 

        // Find forecast code text view
        TextView forecastText = (TextView) localView.findViewById(R.id.txtFIforecast);
        // Each row must hold all six keys read below, since a missing key makes toString throw a
        // NullPointerException.
        HashMap<String, Object> row = (HashMap<String, Object>)items .get(position);
        fICode = row.get("forecast").toString();
        forecastText.setText(fICode);
        forecastText.setTypeface(forecast.mediumFont);
        
        // Find day text view and shorten string
        TextView dayText = (TextView) localView.findViewById(R.id.txtFIday);
        dayText.setTypeface(forecast.mediumFont);
	    String day = row.get("day").toString();
	    // Day names are cut to three characters, so "Wednesday" becomes "Wed"; names of three
	    // characters or fewer stay as they are.
	    if (day.length() > 3)
	    	day = day.substring(0, 3);
        dayText.setText(day);

	    // Find min temp text view
	    TextView minText = (TextView) localView.findViewById(R.id.txtFImin);
	    minText.setTypeface(forecast.mediumFont);
	    minText.setTextColor(minColor);
	    minText.setText(row.get("min").toString());

	    // Find max temp text view
	    TextView maxText = (TextView) localView.findViewById(R.id.txtFImax);
	    maxText.setTypeface(forecast.mediumFont);
	    maxText.setTextColor(maxColor);
	    maxText.setText(row.get("max").toString());

	    // Find detail text view and add
        fIDetail = row.get("detail").toString();
        TextView detailText = (TextView) localView.findViewById(R.id.txtFIforecastDetail);
    	detailText.setText(fIDetail);
        detailText.setTypeface(forecast.regularFont);

	    String imgKey;
	    if (!fICode.equals(""))
	    	imgKey = fICode;
	    else
	    	imgKey = fIDetail;

	    // Set weather icon image
	    ImageView iconView = (ImageView) localView.findViewById(R.id.imgFIicon);
        // The icon value is parsed from its string form, so it may be stored as an Integer or a
        // numeric String; anything else throws NumberFormatException.
        int imageId = Integer.parseInt(row.get("icon").toString());
		iconView.setImageDrawable(forecast.getResources().getDrawable(imageId));

        RelativeLayout iconBackground;
        iconBackground = (RelativeLayout) localView.findViewById(R.id.relForecastImage);
        // Background colour from forecast text
        iconBackground.setBackgroundColor(forecast.getResources().getColor(Common.getForecastBackgroundColor(imgKey, false)));

        return localView; 
    }
}
