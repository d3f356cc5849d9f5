/*
 * Lists the user's favourite weather stations in a side drawer, showing each one's current
 * temperature, forecast min/max and an icon, and opens a location's summary when a row is tapped.
 * loadFavourites rebuilds the shared favourites list from StationSettings and StationData and
 * hands it to a FavouritesAdapter, and every action that changes favourites calls it again.
 * Long-pressing a row, or pressing the add or help button, opens a context menu built in
 * onCreateContextMenu; its item ids (6–14 add, 24–30 help, 100–105 per row) are handled in
 * onContextItemSelected. Picks made in the location screen come back through onActivityResult,
 * where resultCode carries the chosen location id. EventBus registration in onCreateView and
 * onResume, and unregistration in onPause, lets update events reload the list on the UI thread.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.g_2;
import com.appbrain.i_2;
import com.calnerio.au_weather_retro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Needed because favourites and its row maps are raw ArrayList and HashMap types, so every put and
 * cast here is unchecked.
 */
@SuppressWarnings("unchecked")
public class fragFavourites extends ListFragment implements View.OnClickListener {

    private ImageView preferencesButton;

    private ImageView refreshButton;
    private ImageView addStationButton;
    private ImageView helpButton;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView titleView;
    private Typeface lightFont;
    private Typeface condensedLightFont;
    /**
     * One HashMap per shown row, with keys cityId, city, temp, min, max and icon. Its order is the
     * row order, so list positions and context-menu ids index straight into it.
     */
    ArrayList favourites;
    /**
     * Set in onAttach, which runs before onCreateView, so loadFavourites can use it from the first
     * load on.
     */
    Context context;

    private DrawerLayout drawerLayout;
    Typeface regularFont;
    Typeface mediumFont;
    boolean loaded = false;
    /**
     * Only assigned in non-debug builds, where it is the adapter actually set on the list.
     * onListItemClick passes the tapped position through it before indexing favourites.
     */
    com.appbrain.a_2 adAdapter;


    // register for Event Bus notifications
    private void registerEventBus(){
        // The guard matters because onCreateView and onResume both call this on the same instance,
        // and registering an already registered subscriber with EventBus throws.
        if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
    }

    /**
     * Replaces whatever is in the content frame with a new fragSummary for locationId. It also
     * records the id on the activity's intent so the selection can be read back from the activity
     * later.
     */
    private void showSummary(int locationId) {
        // show summary screen
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();

        // load selected fragment
        fragSummary targetFragment = new fragSummary();

        Bundle arguments = new Bundle();
        // fragSummary reads the location from "loc_id". The dark theme flag is always sent, and
        // the ad flag is added only for the non-pro flavour.
        arguments.putInt("loc_id", locationId);

        arguments.putString("darktheme", "true");

        if (!Common.proFlavour) {
            arguments.putBoolean("showAd",true);
        }

        // give the fragment its arguments
        targetFragment.setArguments(arguments);


        // swap the summary fragment into the content frame
        fragmentTransaction.replace(R.id.content_frame, targetFragment);

        // The commit is queued rather than run at once. The intent extra below is written straight
        // away either way.
        fragmentTransaction.commit();

        // update intent with the selected location
        getActivity().getIntent().putExtra("com.calnerio.au_weather_pro.loc_id", locationId);

    }


    // load list of favourites
    private void loadFavourites () {

        // Rebuilds favourites from scratch on each call and binds a new adapter, so whatever the
        // list showed before is discarded. Stations whose data cannot be read are left out rather
        // than stopping the whole load.
        Common.logDebug("loadFavourites...");

        // create a list
        favourites = new ArrayList();

        // Get array list of favourites
        int[] favouritesList  = StationSettings.getStationsWithNames(context, "favourite", "yes");

        // Read once per load. Each favourite is compared against these two ids to decide the "+"
        // and "*" markers.
        int obsLocId = Common.getObsLocId(context);
        int defaultLocId = Common.getDefaultLocId(context);
        // With no obs location chosen, a favourite with id 0 is the default obs location.
        boolean noObsLocSet  = Common.noObsLocSet(context);

        // locations already added, used to skip duplicates
        List<Integer> excludeLocs = new ArrayList<>();

        // add favourites to the favourites list
        if ((favouritesList!=null) && (favouritesList.length>0)) {

            // Duplicates are checked on the stored id, before 0 is mapped. If the stored list
            // holds both 0 and the default id, say [0, 1234] with defaultLocId 1234, both pass and
            // two rows for 1234 are shown.
            for ( int i=0; i<favouritesList.length; i++) {

                Common.logDebug("loadFavourites: adding fav loc_id="+favouritesList[i] );

                // Copied out because a stored 0 is rewritten below, while favouritesList keeps the
                // stored value.
                int loc_id = favouritesList[i];

                // exclude duplicates in the same list
                if (!excludeLocs.contains(loc_id)) {
                    excludeLocs.add(loc_id);
                } else {
                    continue;
                }

                // update loc_id for default locs
                boolean isDefaultLoc;
                boolean isDefaultObsLoc = false;
                // A stored 0 means "use the default location", so it is replaced by the real
                // default id. When no obs location is set, that row is also marked as the obs
                // location.
                if (loc_id == 0) {
                    loc_id = defaultLocId;
                    if (noObsLocSet) {
                        // default obs loc
                        isDefaultObsLoc = true;
                    }
                }

                // set flags for default
                if (loc_id == defaultLocId)
                    isDefaultLoc = true;
                else
                    isDefaultLoc = false;

                // This can also mark a row as the obs location. With obsLocId 500, a favourite 500
                // ends up as "Name*", and if 500 is also the default it ends up as "Name+*".
                if (loc_id == obsLocId)
                    isDefaultObsLoc = true;

                String temp;
                String min;
                String max;
                int icon;
                boolean isObsUpdated;

                // Any failure for one station, such as a missing summary array or a null forecast
                // field, skips only that row; the loop carries on with the next favourite.
                try
                {

                    Common.logDebug("getStationdata: loc_id="+loc_id);

                    // determine obs freshness (timeout)
                    isObsUpdated = !StationData.requiresUpdate(loc_id, context);

                    // Index 0 holds the town name and index 1 the current temperature text.
                    String obs[] = StationData.getStationShortSummary(loc_id,context);

                    // Get town name
                    String location = obs[0];

                    String forecast[];

                    // capitalise town name
                    location = Common.capitaliseWords(location);

                    // add indicator for default location
                    if (isDefaultLoc)
                        location += "+";

                    // add indicator for default obs location
                    if (isDefaultObsLoc)
                        location += "*";

                    // Get temp
                    temp = "";
                    min = "";
                    max = "";
                    // These blank defaults are what a row shows when its observation is out of
                    // date and its forecast is stale.
                    icon = R.drawable.blank;

                    // check if obs are current
                    if (isObsUpdated) {
                        // Current temperature is shown only while observations are fresh. Null
                        // becomes empty, and every "C" is stripped so only the number text
                        // remains.
                        temp = Common.nullToEmpty(obs[1]).replace("C", "");
                    }

                    // get any forecast for the location
                    int flocId = Common.getClosestForecastLocId(context, StationData.getStationLocation(loc_id, context));

                    // only if obs are current or the forecast isn't stale
                    if (isObsUpdated || !StationData.isForecastStale(flocId)) {
                        // The forecast array is read as 0 icon key, 1 min, 2 max and 3 day/night.
                        // The forecast comes from the forecast location closest to the station,
                        // not from the station itself.
                        forecast = StationData.getStationForecastSummary(flocId, context);
                        // Min and max get the same null-to-empty and "C" stripping as the
                        // temperature.
                        min = Common.nullToEmpty(forecast[1]).replace("C", "");
                        max = Common.nullToEmpty(forecast[2]).replace("C", "");

                        boolean isNight = false;
                        // If index 3 is null this throws and the row is skipped through the catch
                        // below.
                        if (forecast[3].equals("night")) {
                            isNight = true;
                        }

                        icon = Common.getForecastIcon(forecast[0], isNight);
                    }

                    // add to the map
                    HashMap map = new HashMap();
                    // The stored id is the mapped loc_id, so a favourite saved as 0 shows up here
                    // as the default location's id.
                    map.put("cityId",loc_id);
                    map.put("city", location);
                    map.put("temp", temp);
                    map.put("min", min);
                    map.put("max", max);
                    map.put("icon", icon);

                    // A row is only added once every value has been worked out, so a failure
                    // earlier in the try adds nothing for that station.
                    favourites.add(map);

                }
                catch (Exception ee)
                {
                    // transient error
                    Common.logHandledError("loadFavourites: getStationData call error", ee);
                }
            }

        }
        else
        {
            // On no favourites the loop is skipped, but an empty adapter is still bound below so
            // the old rows are cleared.
            Common.logDebug("loadFavourites: no favourites found");
        }


        // The min/max colours come from user preferences, falling back to the app's resource
        // colours.
        int minColour = Common.getPrefInt("minTempColour", Common.appContext, getResources().getColor(R.color.bgDark_Belize));
        int maxColour = Common.getPrefInt("maxTempColour", Common.appContext, getResources().getColor(R.color.redtemp));

        // The keys and view ids are matched by position, so "city" fills txtFavName, "temp" fills
        // txtFavTemp, and so on up to "icon" filling imgFavIcon.
        final FavouritesAdapter favouritesAdapter = new FavouritesAdapter(
                this,
                context,
                favourites,
                new String[]{"city", "temp", "min", "max", "icon"},
                new int[]{R.id.txtFavName, R.id.txtFavTemp, R.id.txtFavMin, R.id.txtFavMax, R.id.imgFavIcon},
                minColour,
                maxColour);

        // Debug builds bind the adapter directly. Other builds bind the adapter returned by the
        // i_2 call instead, and that choice is why onListItemClick maps positions only outside
        // debug.
        if (Flavour.isDebug) {
            listView.setAdapter(favouritesAdapter);
        } else {
            Common.logInfo("fragFavourites: setting ad adaptor!");

            adAdapter =  i_2.a().a(context, favouritesAdapter);

            listView.setAdapter(adAdapter);
        }

        // Hides any spinner that refresh showed, because the reload this load stands for has now
        // been shown.
        progressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * When refreshAllStations returns true, the data arrives later: the spinner is shown and the
     * list is rebuilt when an update event reaches onEventMainThread. Otherwise the current data
     * is reloaded at once.
     */
    private void refresh()
    {
        // refresh the stations
        if (StationData.refreshAllStations(context))
            progressBar.setVisibility(View.VISIBLE);
        else
            loadFavourites();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is overloaded: 9999 closes the activity, any positive value is a picked
        // location id, and -2 asks for the shown summary to be redrawn. Results from preferences
        // (request 0) and from location select (request 1) are treated the same way, since only
        // resultCode is checked.
        if (resultCode == 9999) {
            // close the activity
            getActivity().finish();
        } else {

            // load selected favourite data
            if (resultCode > 0) {

                // save new selection
                StationSettings.saveSetting(getActivity(), resultCode, "favourite", "yes");

                // refresh the my locations list
                loadFavourites();

                // get latest station/foreacst data
                Station.updateObservations(getActivity(), resultCode, true);

                // Fetches data for the forecast location closest to the new favourite, so its
                // forecast columns can fill in once the update event arrives.
                Location loc = StationData.getStationLocation(resultCode, context);
                int forecastLocId = Common.getClosestForecastLocId(context, loc);

                Station.updateForecast(context, forecastLocId, false);
            }

            // Finding the current content fragment lets its location be reshown. If that fragment
            // is not a fragSummary, the cast throws and is only logged.
            if (resultCode == -2) {

                try {

                    // Get the details fragment
                    fragSummary f = (fragSummary) getActivity()
                            .getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);

                    if (f != null) {
                        // refresh the station
                        showSummary(f.locationId);
                    }
                }
                catch (Exception ex) {
                    Common.logHandledError("fragFavourites.onActivityResult: error refreshing details.", ex);
                }

            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so later calls have a Context even where getActivity() is not used.
        this.context = activity;
    }


    @Override
    public void onClick(View v) {
        // The branches are separate ifs, but a view can match only one button, so at most one
        // runs.
        if (v== refreshButton) {
            Toast.makeText(context, "Refreshing...", Toast.LENGTH_LONG).show();
            refresh();
        }

        if (v==addStationButton) {
            // Opening a context menu on a button only works because onCreateView registers the
            // button for context menus.
            getActivity().openContextMenu(addStationButton) ;
        }

        if (v==preferencesButton) {
            Intent intent = new Intent();
            intent.setClass(context, Preferences.class);
            // Request code 0 is not checked; onActivityResult acts on resultCode alone.
            startActivityForResult(intent, 0);
        }

        if (v==helpButton) {
            getActivity().openContextMenu(helpButton) ;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only meaningful for list-row items. For button menus it is not a list info, but it is
        // read only when the item id is above 99.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        Intent intent = new Intent();

        int loc_id=0;
        String cityName="";

        // Set up for every item, but it is only started by cases 7–14.
        intent.setClass(getActivity(), locationselect.class);

        // intercept list control context menu item only
        if (item.getItemId() > 99) {
            // get the selected city id from the list item map
            HashMap map =  (HashMap) favourites.get((int) info.id);
            // info.id is used as the index into favourites, so it relies on the row order matching
            // that list.
            loc_id = Integer.parseInt(map.get("cityId").toString());
            cityName = map.get("city").toString();
        }


        // Ids 6–14 come from the add-station menu, 24–31 from the help menu, and 100–105 from the
        // list-row menu. 27, 29 and 99 are handled here but are not added by onCreateContextMenu.
        switch (item.getItemId()) {

            // Saving 0 as a favourite adds the "default location" entry, which loadFavourites maps
            // to the default id.
            case 6:
                Common.logDebug("onOptionsItemSelected: use nearest");
                // check we can use location
                if (!LocationHelper.isLocationServiceAvailable(getActivity())){
                    Common.showDialog("Location Unavailable", "The device location could not be determined: please ensure 'Network Location' is enabled in the device Location Settings.\n(see FAQ for more information)", getActivity());
                } else {
                    // set default to 0 for nearest
                    StationSettings.saveSetting(getActivity(), 0, "favourite", "yes");
                    loadFavourites();
                }
                break;
            // Cases 7–14 all open locationselect with a "State" filter. The picked id comes back
            // as resultCode in onActivityResult.
            case 7:
                // show list of nearby locations
                intent.putExtra("State", "nearby");
                intent.putExtra("Type", "Favourite");

                startActivityForResult(intent, 1);

                break;
            case 8:
                // show list of NSW locations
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

            //--- Context menu items
            case 24:
                // Cases 24–30 show help content or screens and change no favourites.
                Common.showDialog("", getResources().getString(R.string.updates),context);
                break;

            case 25:
                Intent helpIntent = new Intent();
                helpIntent.setClass(getActivity(), Start.class);
                helpIntent.putExtra ("Help", "true");
                startActivity(helpIntent);

                break;
            case 26:
                // online help
                Common.showAlert(context.getString(R.string.urlHelpGeneral), context);
                break;
            case 27:
                // app info
                Common.showAlert(context.getString(R.string.urlHelpInfo), context);
                break;
            case 28:
                Common.showAlert(context.getString(R.string.urlHelpFAQ), context);
                break;
            case 29:
                Common.showAlert(context.getString(R.string.urlHelpHistory), context);
                break;
            case 30:
                // about this app/dev
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(context, com.calnerio.au_weather_pro.About.class);
                startActivity(aboutIntent);
                break;

            // Reopens the add-station menu on the add button.
            case 99:
                // add new
                Common.logDebug("onContextItemSelected: add new");
                getActivity().openContextMenu(addStationButton) ;
                break;

            // --- Favourites Items
            case 100:
                // set as default

                int obsLocId = Common.getObsLocId(getActivity());

                // Makes the chosen row the observation location, and sets the forecast location to
                // the one closest to it.
                try{
                    Common.logInfo("onListItemClick: retrieving cityId/loc_id");

                    // check for default loc, not just the loc id
                    if ((cityName.contains("+"))) {
                        // A "+" row is the default location, so 0 is stored instead of its real
                        // id. That keeps the obs location following the default rather than
                        // pinning the id the default has right now.
                        loc_id = 0;
                    }

                    Common.logDebug("onListItemClick: found loc_id="+loc_id+" to open in main");

                    // check this isn't the default loc set
                    if (loc_id != obsLocId) {

                        // Skipped when the id is already the obs location, so no data is reset
                        // needlessly.
                        Common.setObsLocId(loc_id, getActivity());

                        // refresh the station and forecast
                        Location loc = StationData.getStationLocation(loc_id, getActivity());
                        int forecastLocId = Common.getClosestForecastLocId(getActivity(), loc);
                        // The forecast location is derived from the new obs location, since each
                        // station's forecast comes from the closest forecast location.
                        Common.setForecastLocId(forecastLocId, getActivity());

                        loadFavourites();

                        // notify widget of new default loc
                        if (Common.getManagerCount(getActivity()) > 0) {
                            // Widgets are not updated here; the user is only told to refresh when
                            // at least one manager exists.
                            Toast.makeText(getActivity(), "Refresh to update widget.", Toast.LENGTH_LONG).show();
                        }
                    }

                }
                catch (Exception e)
                {
                    Common.logHandledError("make default", e);
                }
                break;

            case 101:
                // remove from favs
                Common.logDebug("onContextItemSelected: remove");
                try{
                    // Marks the row's real id as no longer a favourite.
                    StationSettings.saveSetting(getActivity(), loc_id, "favourite", "no");

                    // remove default loc prefs when we remove from favs
                    if (cityName.contains("+")) {
                        // A "+" row may have been stored as 0, so the 0 entry is cleared as well.
                        // Without it the default row would reappear on the next load.
                        StationSettings.saveSetting(getActivity(), 0, "favourite", "no");
                    }

                    loadFavourites();
                }
                catch (Exception e)
                {
                    Common.logHandledError("Remove fav", e);

                }
                break;

            case 102:
                // view radar

                try{
                    // check for default loc, not just the loc id
                    if ((cityName.contains("+"))) {
                        // Uses the current default id so the radar is centred on the location the
                        // row stands for.
                        loc_id = Common.getDefaultLocId(getActivity());

                    }

                    Common.logDebug("onListItemClick: found loc_id="+loc_id+" to open in main");

                    Location loc = StationData.getStationLocation(loc_id, getActivity());

                    int radarID = Radar.getClosestRadar(context, loc);
                    // The overlay id is the radar id with "1" appended as text. For example, radar
                    // 71 gives "711".
                    String overlayId = radarID+"1";
                    String url = Radar.getIdrRequestUrl(overlayId, context);
                    Common.showMessage(url, "radar:" + overlayId, getActivity());

                    // The list is reloaded after opening radar, even though no setting changed.
                    loadFavourites();

                    // notify widget of new default loc
                    if (Common.getManagerCount(getActivity()) > 0) {
                        Toast.makeText(getActivity(), "Refresh to update widget.", Toast.LENGTH_LONG).show();
                    }

                }
                catch (Exception e)
                {
                    Common.logHandledError("make default", e);
                }
                break;

            case 103:
                // view chart
                try{
                    Common.logInfo("onListItemClick: retrieving cityId/loc_id");

                    // check for default loc, not just the loc id
                    if ((cityName.contains("+"))) {
                        loc_id = Common.getDefaultLocId(getActivity());
                    }

                    Common.logDebug("onListItemClick: found loc_id="+loc_id+" to open in main");

                    // Opens the station's chart with "24" passed as its second argument.
                    StationData.openStationChart(loc_id, "24", getActivity());

                    loadFavourites();

                    // notify widget of new default loc
                    if (Common.getManagerCount(getActivity()) > 0) {
                        Toast.makeText(getActivity(), "Refresh to update widget.", Toast.LENGTH_LONG).show();
                    }

                }
                catch (Exception e)
                {
                    Common.logHandledError("make default", e);
                }
                break;

            case 104:
                // exclude as nearest

                // get current default city id if state is all (ie, use nearest chosen)
                if (loc_id == 0)
                {
                    // Replaces 0 with the current default id, so the exclusion is saved against a
                    // real station.
                    loc_id = Common.getDefaultLocId(getActivity());
                }

                Common.logDebug("excluding loc_id="+loc_id);

                // The "nearest" flag is "Y" or "N". onCreateContextMenu reads it back, treating a
                // missing value as "Y", to choose which of 104 and 105 to offer.
                StationSettings.saveSetting(getActivity(), loc_id,  "nearest", "N");
                // Refreshes so that a changed nearest choice is fetched and shown.
                refresh();

                break;
            case 105:
                // include as nearest

                // get current default city id if state is all (ie, use nearest chosen)
                if (loc_id == 0)
                {
                    loc_id = Common.getDefaultLocId(getActivity());
                }

                Common.logDebug("including loc_id="+loc_id);

                StationSettings.saveSetting(getActivity(), loc_id,  "nearest", "Y");
                refresh();
                break;

        }

        // The framework result is always returned, even when the item was handled above.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // context menus for the add station button, the list and the help icon
        super.onCreateContextMenu(menu, v, menuInfo);
        // One handler serves three views; the view v picks which item set is built. The ids added
        // here must match the cases in onContextItemSelected.
        if (v==addStationButton) {
            // add station menu items (call locationselect)
            menu.add(Menu.NONE, 6, 1, "Use nearest (follow me)");
            if (LocationHelper.isLocationServiceAvailable(getActivity())){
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

        // Radar and graph are offered only in the pro flavour, and the order values put them
        // first.
        if (v==listView) {

            if (Common.proFlavour){
                menu.add(Menu.NONE, 102, 1, "View radar");
                menu.add(Menu.NONE, 103, 2, "View graph");
            }

            menu.add(Menu.NONE, 100, 3, "Set default");

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            // Reads the long-pressed row by its adapter id, which onContextItemSelected later
            // reads again the same way.
            HashMap map =  (HashMap) favourites.get((int) info.id);
            int loc_id = Integer.parseInt(map.get("cityId").toString());


            // get current default city id if state is all (ie, use nearest chosen)
            if (loc_id == 0)
            {
                loc_id = Common.getDefaultLocId(getActivity());
            }

            Common.logDebug("selected loc_id="+loc_id);

            // Offers only the opposite of the current setting. A station with no saved value
            // counts as included.
            if (StationSettings.getSetting(loc_id, "nearest", "Y").equals("Y")) {
                menu.add(Menu.NONE, 104, 4, "Exclude as nearest");
            } else {
                menu.add(Menu.NONE, 105, 4, "Include as nearest");
            }

            menu.add(Menu.NONE, 101, 5, "Delete");
        }

        if (v==helpButton) {
            // add menu items

            //--- general info
            menu.add(Menu.NONE, 24, 1, "Recent Updates");
            menu.add(Menu.NONE, 25, 1, "Usage Tips");
                // help and feedback menu items
            menu.add(Menu.NONE, 26, 1, "Online Help");
            menu.add(Menu.NONE, 28, 1, "Online FAQ");
            menu.add(Menu.NONE, 30, 1, "About");

            // Non-debug builds add item 31, whose title comes from the g_2 service.
            if (!Flavour.isDebug) {
                g_2 adService = i_2.a();
                MenuItem item = menu.add(Menu.NONE, 31, 1, adService.c(getActivity()));
                adService.a(getActivity(), item);
            }
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // fonts
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // All four fonts are loaded from assets on every view creation; only the medium one is
        // applied, to the title.
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        lightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        condensedLightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Light.ttf");

        // Inflated without attaching; the fragment manager adds the returned view to its
        // container.
        View rootView = inflater.inflate(R.layout.frag_favorites,container,false);

        // handles
        listView = (ListView)rootView.findViewById(android.R.id.list);
        // The views must be found before loadFavourites runs below, because that method writes to
        // listView and progressBar.
        addStationButton = (ImageView)rootView.findViewById(R.id.ibStation);
        refreshButton = (ImageView)rootView.findViewById(R.id.ibRefresh);
        preferencesButton = (ImageView)rootView.findViewById(R.id.ibPreferences);
        helpButton = (ImageView)rootView.findViewById(R.id.ibHelp);
        progressBar = (ProgressBar)rootView.findViewById(R.id.pgrFavourites);

        // get a reference to the drawer layout
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

        // handles to title text
        titleView = (TextView)rootView.findViewById(R.id.txtFavouritesTitle);
        titleView.setTypeface(mediumFont);


        // Assign button clicks
        addStationButton.setOnClickListener(this);
        preferencesButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        // register context menu
        registerForContextMenu(addStationButton);

        // Registering the list is what lets long-pressing a row open the per-row menu.
        registerForContextMenu(listView);

        registerForContextMenu(helpButton);

        // register for Event Bus notitications
        registerEventBus();

        // update all saved stations
        StationData.updateStations(getActivity());

        // load list
        loadFavourites();

        // By this point the list has been filled once from stored data, and a station update has
        // been started.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // handle Event bus notifications on UI thread
    public void onEventMainThread(MessageEvent event) {
        // EventBus calls this on the main thread because of the method name. The four event types
        // below each mean station, forecast or favourites data may have changed.
        Common.logDebug("fragFavourites: GR Received: "+event.type);

        // process events
        if (event.type.equals("fc updated") ||
                event.type.equals("obs updated") ||
                event.type.equals("favs updated") ||
                event.type.equals("fcd")) {
            loadFavourites();
        }

        // The spinner is hidden for any event, including ones that do not trigger a reload.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // ad fixes
        if (!Flavour.isDebug) {
            try {
                // If the mapping throws, the error is logged and the unmapped position is used.
                position = adAdapter.a(position);
            }
            catch (Exception e) {
                Common.logHandledError("fragFavourites: ad list adaptor stuff-up", e);
            }
        }

        try{
            // get the selected station id from the list item map
            HashMap selectedMap = (HashMap) favourites.get(position);
            // An out-of-range position or a missing map ends in the catch, which shows the
            // exception message as a toast.
            int loc_id = Integer.parseInt(selectedMap.get("cityId").toString());
            Common.logDebug("onListItemClick: found loc_id=" + loc_id + " to open in main");

            showSummary(loc_id);

            //Close drawer
            ((MainDrawer) getActivity()).drawerLayout.closeDrawer(Gravity.LEFT);
        }
        catch (Exception e)
        {
            // This also catches the cast to MainDrawer failing if the fragment is hosted by
            // another activity.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onPause() {
        // Unregistering while paused means events posted then are missed; onResume makes up for
        // this by reloading the list.
        if (EventBus.getDefault().isRegistered(this))
        {
            // un-register from Event Bus notitications
            Common.logDebug("fragFavourites: GR un-registering ");
            EventBus.getDefault().unregister(this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The list is reloaded before re-registering, so changes made while paused are shown.
        super.onResume();

        // load my locations
        loadFavourites();


        // register for Event Bus notitications
        registerEventBus();

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onDestroy();
    }

}
