/*
 * Item click handler for the theme list that only records the tapped row's position in
 * ThemeSelect.selectedTheme; nothing is applied here.
 */
package com.calnerio.au_weather_pro;

import android.view.View;
import android.widget.AdapterView;

final class ThemeClickListener implements AdapterView.OnItemClickListener {
	final ThemeSelect themeSelect;

	ThemeClickListener(ThemeSelect themeSelect) {
		this.themeSelect = themeSelect;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.themeSelect.selectedTheme = position;
    }
}
