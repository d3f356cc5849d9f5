/*
 * Shows a station's details as HTML text and offers five image buttons: radar, chart, history, map
 * and share. The location id comes from the fragment arguments, or from the saved observation
 * location when no arguments were passed, and it drives both the first display and every button
 * action. displayStation renders the station that arrives in a greenrobot EventBus "obs" message,
 * or loads its own when that one is missing or not loaded. onClick loads a fresh Station each time
 * and sends work to Radar, StationData and Common according to which button was tapped. The bus is
 * joined in onCreate and onResume and left in onPause, onStop and onDestroy, with guards against
 * double calls.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerio.au_weather_retro.R;

public class fragDetailText extends Fragment implements View.OnClickListener
{
    //region --- Variables ---
    boolean ready=false;
    /**
     * The typefaces are built from bundled assets each time the view is created, and regularFont
     * is applied to the details text.
     */
    private Typeface regularFont;
    private Typeface mediumFont;
    private Typeface lightFont;
    private Typeface condensedLightFont;
    /**
     * Used for the first display and for every button click, and stays 0 when the arguments lack
     * "loc_id".
     */
    private int locId = 0;
    ImageView mapButton;
    ImageView graphButton;
    ImageView historyButton;
    ImageView shareButton;
    ImageView radarButton;
    TextView detailsText;

    //endregion




    //region --- Lifecycle Events ---
    @Override
    public void onAttach(Activity activity)
    {

        super.onAttach(activity);
        Common.logDebug("fragDetail: onAttach");
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        themeStyle = Common.getThemeStyleId(Common.appContext);
        // As in onResume, the guard inside registerEventBus stops a double registration.
        registerEventBus();
    }


    private int themeStyle;
    private boolean darkTheme=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_detailtext, container, false);

        // Make sure we have these fonts
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf" );
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf" );
        lightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf" );
        condensedLightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Light.ttf" );

        // Map It!  Show the station location on a map
        mapButton = (ImageView)view.findViewById(R.id.ibMap);

        // Graph It! Show recent history chart
        graphButton = (ImageView)view.findViewById(R.id.ibGraph);

        // History It! Show recent in-app history
        historyButton = (ImageView)view.findViewById(R.id.ibHistory);

        // Share It! Share the station summary
        shareButton = (ImageView)view.findViewById(R.id.ibShare);

        // Radar It! Open local radar page
        radarButton = (ImageView)view.findViewById(R.id.ibRadar);
// Details
        detailsText = (TextView)view.findViewById(R.id.txtDetails);

        // Set the font
        detailsText.setTypeface(regularFont);

        // Set a click listener for buttons
        mapButton.setOnClickListener(this);
        // This fragment is the single listener for all five buttons, and onClick tells them apart
        // by comparing view references.
        graphButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        radarButton.setOnClickListener(this);

        // Once any arguments bundle exists, locId comes only from "loc_id", and only the presence
        // of "darktheme" switches the theme, whatever its value.
        if (getArguments() != null)
        {
            Bundle extrasBundle = getArguments();
            if (extrasBundle.containsKey("loc_id"))
            { locId = extrasBundle.getInt("loc_id"); }
            if (extrasBundle.containsKey("darktheme"))
            {
                Common.logDebug("fragDetail: dark theme");
                darkTheme=true;
            }
            else
            {
                Common.logDebug("fragDetail: light theme");
            }
        }
        else
            { locId = Common.getObsLocId(Common.appContext); }

        // When locId is 0 the text is not set here and waits for an "obs" event.
        if (locId > 0) { displayStation(null); }

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Common.logDebug("fragDetailText: start");
    }


    @Override
    public void onResume(){
        super.onResume();
        registerEventBus();
    }


    @Override
    public void onPause(){
        unregisterEventBus();
        super.onPause();
    }


    @Override
    public void onStop()
    {
        unregisterEventBus();
        super.onStop();
    }


    @Override
    public void onDestroy()
    {
        unregisterEventBus();
        super.onDestroy();
    }

    //endregion




    //region --- EventBus ---

    private void registerEventBus() {
        Common.logDebug("fragDetailText: GR Registering ");
        // EventBus throws on a duplicate registration, so onCreate and onResume can both call here
        // only because of this check.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this))
            { de.greenrobot.event.EventBus.getDefault().register(this); }
    }


    private void unregisterEventBus()
    {
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this))
        {
            Common.logDebug("fragDetailText: GR un-registering ");
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }


    /**
     * It runs on the UI thread through EventBus, so detailsText can be updated directly, and only
     * "obs" messages refresh it.
     */
    public void onEventMainThread(MessageEvent eventMsg){
        if (eventMsg.type.equals("obs")) {
            Common.logDebug("fragDetail: GR Obs Updated! ");
            displayStation(eventMsg.station);
        }
    }

    //endregion




    //region --- Custom Functions ---

    private void displayStation(Station station)
    {
        // Display the station data
       Station st;
        // A loaded station from an event is shown as it is. A null or unloaded one falls back to
        // loading this fragment's own locId, and if that load also fails the text keeps its
        // previous content.
        if (station == null || !station.isLoaded)
        {
            st = new Station(locId);
            st.loadStation(Common.appContext, this.darkTheme);
        }
        else
            { st = station; }

        if (st.isLoaded)
        {
            String stationDetail = st.getStationDetailHtml(Common.appContext);
            // getStationDetailHtml returns markup, and Html.fromHtml turns it into styled text for
            // the TextView.
            detailsText.setText(Html.fromHtml(stationDetail));
        }
    }

    //endregion


    //region --- Control Event Functions ---

    @Override
    public void onClick(View v)
    {
        FragmentActivity currentActivity = getActivity();

        Station station;
        // A fresh Station is loaded on each click instead of reusing the one shown, so actions
        // always use the stored data for locId.
        station = new Station(locId);

        // Check if good station has been loaded
        if (!station.loadStation(Common.appContext, this.darkTheme))
        {
            // When the load fails, the user gets a toast and none of the button actions run.
            Toast.makeText(currentActivity, "Could not load station data", Toast.LENGTH_LONG).show();
            return;
        }

        // Radar It button was clicked
        if (v == radarButton)
        {
            // Get the station's coordinates
            Location loc = new Location("me");
            // The station's latitude and longitude go into a Location so the closest radar can be
            // found, and the provider name is just a label.
            loc.setLatitude(station.latitude);
            loc.setLongitude(station.longitude);

            // Find the closest radar
             String radarLocation= "" + Radar.getClosestRadar(Common.appContext, loc);
            // The radar id and the "radarRange" preference are joined as text; a closest radar of
            // 66 with the preference unset gives "662".
            radarLocation += PreferenceManager.getDefaultSharedPreferences(Common.appContext).getString("radarRange", "2");
            // The same joined string builds both the request URL and the "radar:" title passed to
            // Common.showMessage.
            Common.showMessage(Radar.getIdrRequestUrl(radarLocation,Common.appContext), "radar:"+radarLocation, currentActivity);
        }

        // Graph It button was clicked
        if (v == graphButton)
        {
            // Both chart and history request "24"; the chart is opened with the activity, history
            // with the application context.
            StationData.openStationChart(station.locationId, "24", currentActivity);
        }

        // History It button was clicked
        if (v == historyButton)
        {
            StationData.openStationHistory(station.locationId, "24", Common.appContext);
        }

        // Map It button was clicked
        if (v == mapButton)
        {
            try
            {
                Toast.makeText( Common.appContext, "Opening map...", Toast.LENGTH_LONG).show();
                Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW);
                // These coordinates come from StationData by location id, not from the loaded
                // Station's latitude and longitude, and element 0 is placed as the latitude in the
                // URI.
                double[] coords = StationData.getStationCoordinates(station.locationId, Common.appContext);
                // For coords {-33.86, 151.21} this gives "geo:-33.86,151.21?z=15", where z is the
                // requested map zoom.
                String geoUri =  "geo:" + coords[0] + "," + coords[1] + "?z=15";
                geoIntent.setData(Uri.parse(geoUri));
                // startActivity throws when no app handles geo URIs, and the catch turns that, or
                // any failure while fetching coordinates, into a toast.
                startActivity(geoIntent);
            }
            catch (Exception e)
            {
                Toast.makeText( Common.appContext, "Could not open map.", Toast.LENGTH_LONG).show();
            }
        }

        // Share button was clicked
        if (v == shareButton)
        {

            Location loc = new Location("me");
            loc.setLatitude(station.latitude);
            loc.setLongitude(station.longitude);
            // The id of the forecast location nearest to the station is passed to getStationDetail
            // along with the station id.
            int forecastLocId= Common.getClosestForecastLocId(Common.appContext, loc);
            String shareSummary = StationData.getStationDetail(station.locationId, forecastLocId, Common.appContext);
            String[] channelTexts = StationData.getStationSummary(station.locationId, Common.appContext);
            // Only the first two summary entries are joined with a space, so the array must hold
            // at least two.
            String channelText = channelTexts[0] + " " + channelTexts[1];

            // channelText and shareSummary are passed to Common.shareText in that order.
            Common.shareText(Common.appContext, channelText, shareSummary);
        }
    }

    //endregion

}
