/*
 * Preference dialog that lists the names from the Themes array and saves the chosen index as an
 * int preference when OK is pressed. The list adapter and the click listener both receive this
 * preference object, and selectedTheme is the value stored when the dialog closes.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.calnerio.au_weather_retro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeSelect extends DialogPreference {

    int selectedTheme;
    ListView themeList;
    View dialogView;

    public ThemeSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onBindDialogView(View view) {

        super.onBindDialogView(view);
    }

    protected View onCreateDialogView() {

        dialogView = super.onCreateDialogView();
        // OK without a tap keeps the saved theme.
        selectedTheme = getPersistedInt(0);

        themeList = (ListView) dialogView.findViewById(R.id.lvThemeSelect);

        Context dialogContext = dialogView.getContext();

        ArrayList<HashMap<String, String>> themes = new ArrayList<HashMap<String, String>>();
        dialogView.getContext();
        Resources resources = dialogView.getResources();
        String[] themeNames = resources.getStringArray(R.array.Themes);


        // Each theme becomes a map with one "themeName" entry, in array order, so a row's position
        // equals its theme index.
        for (int i = 0; i < themeNames.length; i++) {
            HashMap<String, String> theme = new HashMap<String, String>();
            theme.put("themeName", themeNames[i]);
            themes.add(theme);
        }

        ThemeListAdapter mAdapter = new ThemeListAdapter(
                this,
                dialogContext,
                themes,
                new String[]{"theme"},
                new int[]{R.id.txtThemeName},
                dialogContext,
                themes
        );

        themeList.setAdapter(mAdapter);

        themeList.setOnItemClickListener(new ThemeClickListener(this));

        return dialogView;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        if (positiveResult) {

            // persistInt stores the index under this preference's key. Cancelling the dialog
            // leaves the stored value unchanged and shows no message.
            persistInt(selectedTheme);
            Common.showDialog("Theme Change", "Close the app using the back button for the theme to be activated.", getContext());
        }
    }
}
