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
        TextView t = (TextView) localView.findViewById(R.id.txtFavName);
        // Rows come from the fragment's favourites list, not from the data passed to the
        // superclass, so the two must stay the same length.
        HashMap<String, Object> obj = (HashMap<String, Object>)favourites.favourites.get(position);
        t.setText(obj.get("city").toString());
        t.setTypeface(favourites.regularFont);
        
        // Find station temp text view
        TextView tt = (TextView) localView.findViewById(R.id.txtFavTemp);
        tt.setText(obj.get("temp").toString());
        tt.setTypeface(favourites.mediumFont);

        // Find station min temp text view
        TextView ttm = (TextView) localView.findViewById(R.id.txtFavMin);
	    ttm.setText(obj.get("min").toString());
	    ttm.setTypeface(favourites.mediumFont);
	    ttm.setTextColor(minColor);

        // Find station max temp text view
        TextView ttx = (TextView) localView.findViewById(R.id.txtFavMax);
        ttx.setText(obj.get("max").toString());
	    ttx.setTypeface(favourites.mediumFont);
	    ttx.setTextColor(maxColor);

        // Find station icon image view
        ImageView iView = (ImageView) localView.findViewById(R.id.imgFavIcon);
    	// The "icon" value must be an Integer resource id; a string here throws
    	// ClassCastException.
    	int imageId = (Integer)obj.get("icon");
        iView.setImageDrawable(favourites.context.getResources().getDrawable(imageId));

        RelativeLayout r;
        r = (RelativeLayout) localView.findViewById(R.id.relForecastImage);
        // White background for no data, otherwise colour by forecast icon
        if (imageId == R.drawable.blank)
            r.setBackgroundColor(Color.WHITE);
        else
            r.setBackgroundColor(favourites.getResources().getColor((Common.forecastBackgroundColor(imageId))));


        return localView; 
    }
}
