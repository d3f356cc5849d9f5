/*
 * Backs the detail screen's three-page pager with pages built from the host summary fragment's
 * current ids, theme flag and state. The detail page and the forecast page can swap places through
 * a preference, and the page titles swap with them. Returning POSITION_NONE lets the host rebuild
 * every page by calling notifyDataSetChanged.
 */
package com.calnerio.au_weather_pro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnerio.au_weather_retro.R;

public class SectionPagerAdapter extends FragmentPagerAdapter {
    /**
     * Read once from preferences. It swaps pages 0 and 1 in both getItem and getPageTitle, so each
     * title stays with its page.
     */
    boolean detailsFirst;
    /**
     * Made once per adapter and handed out again on each getItem call for its position, so fresh
     * page instances need a new adapter.
     */
    Fragment detailFragment;
    Fragment forecastFragment;
    /**
     * getItem reads locationId, forecastId, darkTheme and state from here each time, so the host
     * must set them before the pager asks for pages.
     */
    final fragSummary summary;

    public SectionPagerAdapter(fragSummary summary, FragmentManager fm) {
        super(fm);
        this.summary = summary;
        Common.logDebug("SectionPagerAdapter: new()");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Common.appContext);
        detailsFirst = prefs.getBoolean("obDetailsFirst", false);
        boolean detailText = prefs.getBoolean("obDetailsText", false);
        // Text or graphic detail page is chosen only at construction; a changed preference applies
        // when the host builds a new adapter.
        detailFragment = detailText ? new fragDetailText() : new fragDetail();
        forecastFragment = new fragForecast();
    }
   
	@Override
    public int getCount() {
		// Two swappable pages plus the warnings page.
		return 3;
	}

	@Override
    public Fragment getItem(int i) {
        Fragment frg = null;
		Bundle args = new Bundle();

        args.putInt("forecastId", summary.forecastId);
        args.putInt("loc_id", summary.locationId);
        // The key is put only when true, so a page that reads it gets its own default otherwise.
        if (summary.darkTheme) {
            args.putBoolean("darktheme", summary.darkTheme);
        }
        Common.logDebug("SectionPagerAdapter.getItem: Tab page to display=" + i + " loc_id=" + summary.locationId + " flocId=" + summary.forecastId);
        switch (i) {
            case 0:
                frg = (detailsFirst) ? detailFragment : forecastFragment;
                frg.setArguments(args);
                break;
            case 1:
                frg = (detailsFirst) ? forecastFragment : detailFragment;
                frg.setArguments(args);
                break;
            case 2:
                // The warnings page is new on each call and gets only the state, not the ids.
                frg = new fragWarnings();
                Bundle sargs = new Bundle();
                sargs.putString("state",summary.state);
                frg.setArguments(sargs);
                break;
            // Positions outside 0 to 2 return null.
            default:
                break;
		}

		return frg;
	}

    @Override
    public int getItemPosition(Object object) {
        Common.logDebug("SectionPagerAdapter.getItemPosition");

        // Marks every page as changed, so notifyDataSetChanged makes the pager drop its pages and
        // request them again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        int swappedI = i;
        if (detailsFirst) {
            // With detailsFirst set, 0 becomes 1 here and 1 becomes 0 on the next line, while 2
            // stays 2.
            swappedI = (i == 0) ? 1 : i;
            swappedI = ( i == 1) ? 0 : swappedI;
        }
        return  summary.getResources().getStringArray(R.array.Detail_Pager_Titles)[swappedI];
    }
}
