package com.calnerio.au_weather_pro;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnerio.au_weather_retro.R;

// Adapter for favourites list, has text and an icon
final class FavouritesAdapter extends SimpleAdapter
{
	// favourites fragment alias, used for accessing fonts ect
	final fragFavourites favourites;
	
	// local shared colours 
	final int minColor, maxColor;
	
	FavouritesAdapter(fragFavourites f, Context context, List<? extends Map<String, ?>> data, String[] from, int[] to, int minColor, int maxColor) 
	{
	    // Row layout passed to the superclass must match the one inflated in getView.
	    super(context, data, R.layout.favorite_item, from, to);
        this.favourites = f;
        this.minColor = minColor;
        this.maxColor = maxColor;
	}
	
	// Recycle widgets
    @Override
    public final View getView(int position, View convertView, ViewGroup parentView) {
        
        View localView = convertView; 
        
        // Reuse a recycled row when given one; only inflate when there is none.
        if (localView == null) { 
        	
            LayoutInflater vi = (LayoutInflater)favourites.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            localView = vi.inflate(R.layout.favorite_item, null); 
        }

        // Find station name text view
        TextView nameText = (TextView) localView.findViewById(R.id.txtFavName);
        // Rows come from the fragment's favourites list, not from the data passed to the
        // superclass, so the two must stay the same length.
        HashMap<String, Object> row = (HashMap<String, Object>)favourites.favourites.get(position);
        nameText.setText(row.get("city").toString());
        nameText.setTypeface(favourites.regularFont);
        
        // Find station temp text view
        TextView tempText = (TextView) localView.findViewById(R.id.txtFavTemp);
        tempText.setText(row.get("temp").toString());
        tempText.setTypeface(favourites.mediumFont);

        // Find station min temp text view
        TextView minText = (TextView) localView.findViewById(R.id.txtFavMin);
	    minText.setText(row.get("min").toString());
	    minText.setTypeface(favourites.mediumFont);
	    minText.setTextColor(minColor);

        // Find station max temp text view
        TextView maxText = (TextView) localView.findViewById(R.id.txtFavMax);
        maxText.setText(row.get("max").toString());
	    maxText.setTypeface(favourites.mediumFont);
	    maxText.setTextColor(maxColor);

        // Find station icon image view
        ImageView iconView = (ImageView) localView.findViewById(R.id.imgFavIcon);
    	// The "icon" value must be an Integer resource id; a string here throws
    	// ClassCastException.
    	int imageId = (Integer)row.get("icon");
        iconView.setImageDrawable(favourites.context.getResources().getDrawable(imageId));

        RelativeLayout iconBackground;
        iconBackground = (RelativeLayout) localView.findViewById(R.id.relForecastImage);
        // White background for no data, otherwise colour by forecast icon
        if (imageId == R.drawable.blank)
            iconBackground.setBackgroundColor(Color.WHITE);
        else
            iconBackground.setBackgroundColor(favourites.getResources().getColor((Common.forecastBackgroundColor(imageId))));


        return localView; 
    }
}
