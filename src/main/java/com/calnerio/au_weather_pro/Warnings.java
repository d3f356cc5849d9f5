/*
 * Activity that lists the warnings for the state named in its "state" intent extra. onCreate binds
 * the list view and then loads the feed. loadFeedForState picks a feed URL from the state suffix,
 * shows a progress dialog, starts WarningsLoadTask2 with that URL, and attaches
 * WarningItemClickListener2. The "Refresh" menu item runs the same load again.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.calnerio.au_weather_retro.R;

import java.util.ArrayList;

public class Warnings extends Activity {

	/**
	 * Replaced by a new empty list at the start of every load.
	 */
	public ArrayList items;
	ListView listView;
	Context context = this;
	ProgressDialog progressDialog;
	Context activityContext;
	/**
	 * Never reset between loads, so a refresh keeps the previously chosen URL unless the state
	 * matches another suffix.
	 */
	public String feedUrl = null;
	
	public Warnings() {
		items = new ArrayList();
		activityContext = this;
	}

	private void loadFeedForState() {
		items = new ArrayList();
		String state = null;
		try {
			state = getIntent().getStringExtra("state");
			if (state == null) {
				Common.logDebug("Warnings: no state passed");
				return;
			}
			Common.logDebug("main onStart: intent state="+state);
		} catch (Exception e) {
			Common.logDebug("main onStart: no loc_id passed");
		};

		// determine the url...
		if (state.endsWith("NT")) {
			feedUrl = "http://www.bom.gov.au/fwo/IDZ00055.warnings_nt.xml";
		}
		if (state.endsWith("TAS")) {
			feedUrl = "http://www.bom.gov.au/fwo/IDZ00058.warnings_tas.xml";
		}
		if (state.endsWith("SA")) {
			feedUrl = "http://www.bom.gov.au/fwo/IDZ00057.warnings_sa.xml";
		}
		if (state.endsWith("QLD")) {
			feedUrl = "http://www.bom.gov.au/fwo/IDZ00056.warnings_qld.xml";
		}
		if (state.endsWith("VIC")) {
			feedUrl = "http://www.bom.gov.au/fwo/IDZ00059.warnings_vic.xml";
		}
		if (state.endsWith("NSW")) {
			feedUrl = "http://www.bom.gov.au/fwo/IDZ00054.warnings_nsw.xml";
		}
		if (state.endsWith("WA")) {
			feedUrl = "http://www.bom.gov.au/fwo/IDZ00060.warnings_wa.xml";
		}
		
		if (feedUrl == null)
			Common.logDebug("Warnings: no feed found for state=" + state);
		else{
			// Indeterminate dialog, shown only when a feed URL was found.
			progressDialog = ProgressDialog.show(this, "", "Loading, please wait...", true);
			new WarningsLoadTask2(this).execute(new String[]{feedUrl});
			// This relies on listView having been assigned in onCreate before loadFeedForState runs.
			listView.setOnItemClickListener(new WarningItemClickListener2(this));
			
		}
	}
	
	@Override 
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so that it applies to the inflated layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			setTheme(android.R.style.Theme_DeviceDefault);
		setContentView(R.layout.warnings);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			this.getActionBar().setHomeButtonEnabled(true);
		
		listView = (ListView) findViewById(R.id.listView1);
		loadFeedForState();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		// Item id 1 with order 3; onOptionsItemSelected handles it under case 1.
		MenuItem refreshItem = menu.add(Menu.NONE, 1, 3, "Refresh").setIcon(
				R.drawable.ic_menu_refresh);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return supRetVal;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		switch (item.getItemId()) {
		// The activity finishes before the superclass handles the item.
		case android.R.id.home: // app icon in Action Bar clicked
			this.finish();
			retval = super.onOptionsItemSelected(item);
			break;

		case 1:
			Common.logDebug("onOptionsItemSelected: refresh");
			// A refresh repeats the whole load, including a new progress dialog and a new load
			// task.
			loadFeedForState();
			retval = true;
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Common.logDebug("Warnings.onStart");
	}



	
	
}
