/*
 * Binds a list of SummaryItem objects to detail_grid_item cells, each showing a text, an icon
 * image and a panel painted in the current theme's dark background colour. The constructor
 * resolves the fonts and that colour once, and getView reuses them for every cell.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import java.util.ArrayList;

public class SummaryGridViewAdapter extends ArrayAdapter {
    Context context;
    int layoutId = R.layout.detail_grid_item;
    /**
     * The constructor hands the same list to the ArrayAdapter superclass, and getView casts each
     * element to SummaryItem.
     */
    ArrayList items = new ArrayList();
    /**
     * These view fields point only at the cell most recently bound by getView; every call
     * reassigns them.
     */
    ImageView summaryIcon;
    ImageView badgeIcon;
    TextView summaryText;
    RelativeLayout summaryBackground;
    private int themeId;
    private int darkColor;
    private int darkColorId;
    private Typeface mediumTypeface;
    private Typeface regularTypeface;
    private Typeface lightTypeface;
    private Typeface condensedTypeface;

    public SummaryGridViewAdapter(Context context, ArrayList items) {

        super(context, R.layout.detail_grid_item, items);
        this.context = context;
        this.items = items;

        // Set fonts
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        condensedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        // Get background colour for panels from the selected theme
        themeId = PreferenceManager.getDefaultSharedPreferences(this.context).getInt("themeId", 0);
        String themeName = Common.appContext.getResources().getStringArray(R.array.Themes)[themeId];
        darkColorId = Common.appContext.getResources().getIdentifier("bgDark_" + themeName, "color", Common.appContext.getPackageName());
        darkColor = Common.appContext.getResources().getColor(darkColorId);

        Common.logDebug("Adapter ThemeId=" + themeId + " theme name=" + themeName + " theme dark color=" + darkColorId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled cell is kept as it is; its text, icon, icon tag and panel colour are all
        // reassigned below for the new row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, null);
        }

        summaryText = ((TextView) convertView.findViewById(R.id.txtSummary));
        summaryIcon = ((ImageView) convertView.findViewById(R.id.imgSummaryIcon));
        badgeIcon    = ((ImageView) convertView.findViewById(R.id.imgSummaryBadge));
        summaryBackground = ((RelativeLayout) convertView.findViewById(R.id.relSummaryImage));

        summaryBackground.setBackgroundColor(darkColor);
        summaryText.setTypeface(condensedTypeface);

        SummaryItem summaryItem = (SummaryItem) items.get(position);

        summaryText.setText(summaryItem.text);
        // The icon is decoded from its resource id on every getView call, with no caching.
        Bitmap imgBitmap = BitmapFactory.decodeResource(this.context.getResources(), summaryItem.iconId);

        summaryIcon.setImageBitmap(imgBitmap);
        summaryIcon.setTag(summaryItem.tag);

        convertView.setClickable(false);
        convertView.setFocusable(false);

        return convertView;
    }
}
