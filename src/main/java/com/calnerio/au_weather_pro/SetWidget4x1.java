/*
 * Runs the setup screen for a 4x1 home-screen widget, which is launched with the widget id in its
 * intent. onCreate reads that id, builds the settings layout, and wires up spinners and a check
 * box whose listeners write shared preferences right away through Common.setPrefInt. The location
 * button opens a context menu, and choosing a state there launches locationselect for a result;
 * onActivityResult takes the returned result code as the station id. Saving needs a station other
 * than -1, then records the widget through Manager, marks the station a favourite, returns
 * RESULT_OK with the id, starts WeatherService for this one widget and closes.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.calnerio.au_weather_retro.R;

public class SetWidget4x1 extends Activity implements View.OnClickListener
{
	/**
	 * Passed to Manager.addWidgetInfo as the size tag and shown in the service log line;
	 * SetWidget4x2 passes "4x2" here.
	 */
	final String widgetSize = "4x1";
    /**
     * Filled from EXTRA_APPWIDGET_ID in onCreate; it is the key the settings are stored under and
     * the id handed back to the host and to WeatherService.
     */
    int appWidgetId = 0;
	/**
	 * -1 means no station has been picked yet and blocks saving; 0 stands for the nearest station,
	 * set by the "Use nearest" menu item; other values come from the locationselect result code.
	 */
	int stationId = -1;
	int placeholder = 0;
	/**
	 * Passed unchanged to addWidgetInfo on save, together with the two check box states.
	 */
	int backgroundValue = 0;
	int themeValue = 0;
	int statusBarColour = 0;
	protected TableRow textColourRow;
	protected Spinner textColourSpinner;
	protected ArrayAdapter textColourAdapter;
	
	protected TableRow backgroundRow;
	protected Spinner backgroundSpinner;
	protected ArrayAdapter backgroundAdapter;
	
	protected Button saveButton;
	protected Button locationButton;
	protected CheckBox statusTempCheck;
	protected CheckBox stationNameCheck;
	
	/**
	 * Receives the station picked in locationselect, which comes back in the result code rather
	 * than in the data intent, and shows it on the location button.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Backing out returns RESULT_CANCELED, or the RESULT_OK the picker starts with: neither is
		// a station, so the earlier choice stays.
		if (resultCode == RESULT_CANCELED || resultCode == RESULT_OK) return;
		// Because RESULT_OK is -1, the early return above also stops this from setting stationId
		// back to its "none chosen" value.
		stationId = resultCode;
		if (stationId == 0)
		{
			locationButton.setText("Use nearest");
		}
		else
		{
			// The first element of the summary array becomes the button label.
			String[] stationInfo = StationData.getStationSummary(stationId, this);
			locationButton.setText(stationInfo[0]);
		}
	}
		
	/**
	 * The two tests are independent, but a click comes from only one of the two buttons registered
	 * in onCreate, so at most one branch runs.
	 */
	public void onClick (View v)
	{
		if (v.equals(locationButton))
		{
			Common.logDebug("Settings: clicked to show location context menu");
			// Opens the menu built in onCreateContextMenu; this works only because onCreate
			// registered the button with registerForContextMenu.
			v.showContextMenu();
		}
		
		if (v.equals(saveButton))
		{
			// Blocks saving before any choice is made; 0 (nearest) passes this check.
			if (stationId == -1)
			{
				Toast.makeText(this, "Select a station first.", Toast.LENGTH_LONG).show();
			}
			else
			{
				Common.logDebug("Settings: saving widget settings");
				// Stores the station, size and display options under the widget id; the check
				// boxes are read at this moment, so a hidden, unchecked status box saves false.
				Manager.addWidgetInfo(this, appWidgetId, stationId, widgetSize, backgroundValue, themeValue, statusTempCheck.isChecked(), statusBarColour, stationNameCheck.isChecked());
				
				// The chosen station, including 0 for nearest, is flagged as a favourite in its
				// per-station settings.
				StationSettings.saveSetting(this, stationId, "favourite", "yes");
				
				Intent resultValue = new Intent();
				resultValue.putExtra("appWidgetId", appWidgetId);
				// Replaces the RESULT_CANCELED set in onCreate and any code 2 set by the
				// listeners, which tells the widget host that setup finished.
				setResult(RESULT_OK, resultValue);
		
				Common.logDebug("WidgetConfigure: Done configuring widget id=" + appWidgetId);
		
				Common.logDebug("Settings(" + widgetSize + "): Starting WeatherService.");
				Intent svc = new Intent(this, WeatherService.class);
				// The service gets an array holding only this widget's id, so this run is started
				// for the new widget alone.
				svc.putExtra("com.calnerio.au_weather_pro.widgetIds", new int[]{appWidgetId});
				startService(svc);
				
		    	finish();
			}
		}
	}
	
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        
        // Be sure to set the RESULT_CANCELED as the result of the initial state of the Activity
        setResult(RESULT_CANCELED);

        // With no extras, appWidgetId stays at 0, which equals INVALID_APPWIDGET_ID, so the check
        // below still catches it.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
        	Common.logDebug("WidgetConfigure: invalid id passed");
            finish();
        }
        
        // The theme has to be set before setContentView so the inflated views take it.
        setTheme(Common.getThemeStyleId(this));
        setContentView(R.layout.settings);
        
        textColourRow = (TableRow) findViewById(R.id.trWidgetTextColour);
        backgroundRow = (TableRow) findViewById(R.id.trWidgetBackground);
        // The text colour and background rows are hidden, although their spinners are still filled
        // and given listeners below.
        backgroundRow.setVisibility(View.GONE);
        textColourRow.setVisibility(View.GONE);
        
        textColourSpinner = (Spinner) findViewById(R.id.spnWidgetTextColour);
        
        statusTempCheck = (CheckBox) findViewById(R.id.chkStatusTemp);
        // When Manager reports that a status-temperature widget already exists, the option is
        // unchecked and hidden. This happens before the change listener is attached at the end of
        // onCreate, so the forced uncheck writes no preference.
        if (Manager.hasStatusTempWidget(this))
        {
        	statusTempCheck.setChecked(false);
        	statusTempCheck.setVisibility(View.GONE);
        }
  
        stationNameCheck = (CheckBox) findViewById(R.id.chkStationName);
        backgroundSpinner = (Spinner) findViewById(R.id.spnWidgetBackgroundColour);
        
        // Each spinner is filled from a string array resource; the listener stores the item
        // position, not the text.
        textColourAdapter = ArrayAdapter.createFromResource(this, R.array.WidgetTextColour, android.R.layout.simple_spinner_item);
        textColourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textColourSpinner.setAdapter(textColourAdapter);
        textColourSpinner.setOnItemSelectedListener(new spnTextColour_Listener(this, this, textColourAdapter));
        
        backgroundAdapter = ArrayAdapter.createFromResource(this, R.array.WidgetBackground, android.R.layout.simple_spinner_item);
        backgroundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        backgroundSpinner.setAdapter(backgroundAdapter);
        backgroundSpinner.setOnItemSelectedListener(new spnBackground_Listener(this, this, backgroundAdapter));

        // The interval and status colour listeners have no constructor, so their widget field is
        // set by hand before they are registered.
        Spinner intervalSpinner = (Spinner) findViewById(R.id.spnWidgetInterval);
        intervalSpinner.setAdapter(spinnerAdapter(R.array.WidgetInterval));
        spnInterval_Listener spnInterval_ListenerInstance = new spnInterval_Listener();
        spnInterval_ListenerInstance.widget = this;
        intervalSpinner.setOnItemSelectedListener(spnInterval_ListenerInstance);

        Spinner statusColourSpinner = (Spinner) findViewById(R.id.spnWidgetStatusColour);
        statusColourSpinner.setAdapter(spinnerAdapter(R.array.WidgetStatusColour));
        spnStatusColour_Listener spnStatusColour_ListenerInstance = new spnStatusColour_Listener();
        spnStatusColour_ListenerInstance.widget = this;
        statusColourSpinner.setOnItemSelectedListener(spnStatusColour_ListenerInstance);
        
        saveButton = (Button) findViewById(R.id.btnSaveWidget);
        saveButton.setOnClickListener(this);
        
        locationButton = (Button) findViewById(R.id.btnLocation);
        locationButton.setOnClickListener(this);
        // Registering the button lets its own click open the menu through showContextMenu.
        registerForContextMenu(locationButton);
                
        statusTempCheck.setOnCheckedChangeListener(new CheckTempChange(this));
                
        Common.logDebug("WidgetConfigure: configuring widget id=" + appWidgetId);
    }
    
    /**
     * Builds a spinner adapter from a string array resource, using the platform's standard item
     * and drop-down layouts.
     */
    private ArrayAdapter spinnerAdapter(int arrayId)
    {
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Item ids 6 to 14 are the values onContextItemSelected switches on. Ids 6 and 7 are added
     * only when LocationHelper reports that location service is available, so the menu may start
     * at New South Wales.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    Common.logDebug("Settings: context menu pop!");
	    
	    if(LocationHelper.isLocationServiceAvailable(this) == true)
	    {
	    	menu.add(Menu.NONE, 6, 1, "Use nearest");
	    	menu.add(Menu.NONE, 7, 1, "Nearby locations");
	    }
	    menu.add(Menu.NONE, 8, 1, "New South Wales & ACT");
	    menu.add(Menu.NONE, 9, 1, "Northern Territory");
	    menu.add(Menu.NONE, 10, 1, "Queensland");
	    menu.add(Menu.NONE, 11, 1, "South Australia");
	    menu.add(Menu.NONE, 12, 1, "Tasmania");
	    menu.add(Menu.NONE, 13, 1, "Victoria");
	    menu.add(Menu.NONE, 14, 1, "Western Australia");
    }
    
    /**
     * Item 6 picks the nearest station at once. Items 7 to 14 open locationselect with a State
     * extra ("nearby" or a state code) and Type "Favourite" under request code 1, and the answer
     * arrives in onActivityResult.
     */
    public boolean onContextItemSelected(MenuItem item)
    {        
    	item.getMenuInfo();
    	int id = item.getItemId();
    	Intent intent = new Intent();
    	intent.setClass(this, locationselect.class);
    	
    	switch (id)
    	{
    		case 6:
    			Common.logDebug("onOptionsItemSelected: use nearest");
    			// Station 0 is marked as a favourite here, and again on save.
    			StationSettings.saveSetting(this, 0, "favourite", "yes");
    			stationId = 0;
    			locationButton.setText("Use nearest");
    			break;
    		case 7:
    			intent.putExtra("State", "nearby");
    			intent.putExtra("Type", "Favourite");
    			startActivityForResult(intent, 1);
    			break;
    		case 8:
    			intent.putExtra("State", "NSW");
    			intent.putExtra("Type", "Favourite");
    			startActivityForResult(intent, 1);
    			break;
    		case 9:
    			intent.putExtra("State", "NT");
    			intent.putExtra("Type", "Favourite");
    			startActivityForResult(intent, 1);
    			break;
    		case 10:
    			intent.putExtra("State", "QLD");
    			intent.putExtra("Type", "Favourite");
    			startActivityForResult(intent, 1);
    			break;
    		case 11:
    			intent.putExtra("State", "SA");
    			intent.putExtra("Type", "Favourite");
    			startActivityForResult(intent, 1);
    			break;
    		case 12:
    			intent.putExtra("State", "TAS");
    			intent.putExtra("Type", "Favourite");
    			startActivityForResult(intent, 1);
    			break;
    		case 13:
    			intent.putExtra("State", "VIC");
    			intent.putExtra("Type", "Favourite");
    			startActivityForResult(intent, 1);
    			break;
    		case 14:
    			intent.putExtra("State", "WA");
    			intent.putExtra("Type", "Favourite");
    			startActivityForResult(intent, 1);
    			break;
    	}
    			
    	// The return value comes from the base handler, which is also all that happens for any id
    	// not listed.
    	return super.onContextItemSelected(item);
    }

    /**
     * Copies the status temperature box into the "status_temp" preference as 1 or 0, and sets
     * result code 2 on the activity.
     */
    public static class CheckTempChange implements CompoundButton.OnCheckedChangeListener
    {
        final SetWidget4x1 widget;

        public CheckTempChange(SetWidget4x1 widget)
        {
            this.widget = widget;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            // Reads the box through the activity rather than the isChecked argument; the two agree
            // because this listener is attached only to that box.
            if(widget.statusTempCheck.isChecked())
               Common.setPrefInt("status_temp", 1, compoundButton.getContext());
            else
                Common.setPrefInt("status_temp", 0, compoundButton.getContext());
            widget.setResult(2, null);
         }
    }

    /**
     * Stores the selected position of the text colour spinner under the "widget_bg" preference
     * key.
     */
    public static class spnTextColour_Listener implements AdapterView.OnItemSelectedListener
    {
        final SetWidget4x1 widget;

        Activity activity;
        ArrayAdapter adapter;

        public spnTextColour_Listener(SetWidget4x1 widget, Activity myActivity, ArrayAdapter myAdapter)
        {
            this.widget = widget;
            activity = myActivity;
            adapter = myAdapter;
        }

        public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int selectedItemPosition, long selectedId)
        {
           Common.logDebug("Settings: Setting theme value=" + selectedItemPosition);
           Common.setPrefInt("widget_bg",selectedItemPosition, adapterView.getContext());
           widget.setResult(2, null); //has changed
        }

        /**
         * Nothing is written when the selection clears, so the last stored value stays.
         */
        public void onNothingSelected(android.widget.AdapterView<?> adapterView)
        {
        }
    }

    /**
     * Stores the background spinner position under the "widget_back" key.
     */
    public static class spnBackground_Listener implements AdapterView.OnItemSelectedListener
    {
        final SetWidget4x1 widget;

        Activity activity;
        ArrayAdapter adapter;

        public spnBackground_Listener(SetWidget4x1 widget, Activity myActivity, ArrayAdapter myAdapter)
        {
           this.widget = widget;
           activity = myActivity;
           adapter = myAdapter;
        }

        public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int selectedItemPosition, long selectedId){
           Common.logDebug("Settings: Setting background value=" + selectedItemPosition);
           Common.setPrefInt("widget_back",selectedItemPosition, adapterView.getContext());
           widget.setResult(2, null); //has changed
        }

        public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
        }
    }

    /**
     * Turns the interval spinner position into a stored "update_interval" value.
     */
    public static class spnInterval_Listener implements AdapterView.OnItemSelectedListener
    {
        SetWidget4x1 widget;

        public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int selectedItemPosition, long selectedId){
           int myInterval = 0;

           // Positions 0 to 6 map to 30, 60, 120, 240, 360, 480 and 720, so position 3 stores 240.
           // Any other position takes the default branch and stores 30, as position 0 does.
           switch (selectedItemPosition)
           {
           case 0:
           default:
              myInterval = 30;
              break;
           case 1:
              myInterval = 60;
              break;
           case 2:
              myInterval = 120;
              break;
           case 3:
              myInterval = 240;
              break;
           case 4:
              myInterval = 360;
              break;
           case 5:
              myInterval = 480;
              break;
           case 6:
              myInterval = 720;
              break;
           }

           Common.logDebug("Settings: Setting interval value=" + myInterval + ": pos=" + selectedItemPosition);
           Common.setPrefInt("update_interval", myInterval, adapterView.getContext());
           widget.setResult(2, null); //has changed
        }

        public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
        }
    }

    /**
     * Stores the status bar colour spinner position under the "sb_colour" key.
     */
    public static class spnStatusColour_Listener implements AdapterView.OnItemSelectedListener
    {
        SetWidget4x1 widget;

        public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int selectedItemPosition, long selectedId){
           Common.logDebug("Settings: Setting statusbar colour value=" + selectedItemPosition);
           Common.setPrefInt("sb_colour",selectedItemPosition, adapterView.getContext());
           widget.setResult(2, null); //has changed
        }

        public void onNothingSelected(android.widget.AdapterView<?> adapterView){
        }
    }
}
