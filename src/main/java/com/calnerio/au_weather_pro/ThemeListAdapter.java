/*
 * List adapter for the theme picker: each row shows one name from the Themes string array, styled
 * and coloured with that theme's dark resources, which are found by name at runtime.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import java.util.ArrayList;
import java.util.List;

final class ThemeListAdapter extends SimpleAdapter {
    final ThemeSelect themeSelect;
    final Context context;
    /**
     * Indexed by row position along with the Themes array, so both must hold at least as many
     * entries as there are rows.
     */
    final ArrayList items;

    /**
     * adapterContext goes to SimpleAdapter; the separate context is used for inflating rows and
     * reading resources.
     */
    ThemeListAdapter(ThemeSelect themeSelect, Context adapterContext, List data, String[] from, int[] to, Context context, ArrayList items) {
        super(adapterContext, data, R.layout.theme_item, from, to);
        this.themeSelect = themeSelect;
        this.context = context;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused as they are; only a null convertView inflates a new theme_item
        // layout.
        if (convertView == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.theme_item, null);
        }
        TextView textViewName = (TextView) view.findViewById(R.id.txtThemeName);
        view.findViewById(R.id.txtThemeMin);
        view.findViewById(R.id.txtThemeMax);
        view.findViewById(R.id.txtThemeDetail);

        // The array is read again for every row drawn.
        String themeName = this.context.getResources().getStringArray(R.array.Themes)[position];
        // Resource names are built from the theme name; for example, Belize gives bgDark_Belize,
        // bgLight_Belize and bgWhite_Belize.
        String darkThemeName = "bgDark_" + themeName;
        String lightThemeName = "bgLight_" + themeName;
        String whiteThemeName = "bgWhite_" + themeName;

        // getIdentifier returns 0 when no resource has that name, so each theme needs a bgDark_
        // style and colour; getColor(0) below throws Resources.NotFoundException.
        int darkThemeStyle = themeSelect.dialogView.getResources().getIdentifier(darkThemeName, "style", this.context.getPackageName());
        int darkThemeColor = themeSelect.dialogView.getResources().getIdentifier(darkThemeName, "color", this.context.getPackageName());

        int lightThemeStyle = themeSelect.dialogView.getResources().getIdentifier(lightThemeName, "style", this.context.getPackageName());
        int lightThemeColor = themeSelect.dialogView.getResources().getIdentifier(lightThemeName, "color", this.context.getPackageName());

        int whiteThemeStyle = themeSelect.dialogView.getResources().getIdentifier(whiteThemeName, "style", this.context.getPackageName());

        this.items.get(position);
        textViewName.setText(themeName);
        // Only the dark style and colour are applied to the name.
        textViewName.setTextAppearance(this.context, darkThemeStyle);
        textViewName.setBackgroundColor(this.context.getResources().getColor(darkThemeColor));

        view.findViewById(R.id.lineItem);

        return view;
    }

	@Override
    public final boolean isEnabled(int position) {
        return true;
    }
}
