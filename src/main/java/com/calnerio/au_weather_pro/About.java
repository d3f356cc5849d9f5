/*
 * Shows the about screen: inflates the about layout, then fills its version text from the
 * installed package's version name and version code.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

/**
 * Shows the app name and the installed version.
 */
public class About extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView versionText = (TextView) findViewById(R.id.txtVersion);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, version name 2.1 and code 21 give "Version 2.1 (21)".
            versionText.setText("Version " + info.versionName + " (" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            Common.logHandledError("About: could not read the installed version", e);
        }
    }
}
