/*
 * Shows the current observations and today's forecast summary for one station and hosts the
 * three-page pager under them. onStart registers for EventBus messages and network changes, runs
 * the ad cycle, then posts showLocation. showLocation sets locationId, finds the closest
 * forecastId, draws both sections, asks for a refresh and rebuilds the pager. Finished updates
 * come back as bus events, which redraw the sections and post "obs" and "fcd" events that carry
 * the loaded stations and forecast. locationId, forecastId, darkTheme and state are shared with
 * the pager adapter, which reads them whenever a page is made.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationListener;
import com.calnerio.au_weather_retro.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Master fragment for detail screen - includes tabs and other info that are constant across tabbed screens
 */
public class fragSummary extends Fragment implements
        SensorEventListener,
        View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Set by showLocation. A value of 0 or less means no station, so nothing is drawn or refreshed
     * for it.
     */
    public int locationId = 0;      // location ID to display
    /**
     * Copied from the loaded station in displayObservations and passed to the warnings page.
     */
    String state;
    /**
     * Cached between redraws. showLocation clears it so the next display loads the newly chosen
     * station.
     */
    private Station currentStation = null;
    /**
     * The same object as currentStation when forecastId equals locationId; otherwise it is rebuilt
     * on each summary redraw.
     */
    private Station forecastStation = null;
    private ImageView summaryIcon;
    private TextView tempText;
    private TextView stationNameText;
    private TextView minTempText;
    private TextView maxTempText;
    private TextView forecastText;
    private TextView uvText;
    TextView forecastDetailText;
    private ImageView refreshButton;
    private ImageView sideTabButton;
    private RelativeLayout uvBadge;

    AdView adView;
    AdView altAdView;
    /**
     * The mediation cycle's state. The network list is parsed on first use, and mediationIndex is
     * the entry the next updateAds call will try.
     */
    boolean mediationDone = false;
    private com.appbrain.k appBrainView = null;
    String[] mediationNetworks = null;
    int mediationIndex = 0;
    RelativeLayout adContainer; // will contain the ad views
    private RelativeLayout iconLayout;
    private ImageView warnStaleIcon;

    /**
     * The forecast location closest to the station, from showLocation. It falls back to the
     * station's own id for detail text.
     */
    int forecastId = 0;
    boolean darkTheme = false;

    CharSequence pageTitle;
    Context context;
    private boolean resultPending = false;

    /**
     * Filled in by the pressure sensor, and appended to the detail text only while showPressure is
     * true.
     */
    private String pressureNote = null;
    /**
     * Re-read from the obPressure preference on each showLocation call.
     */
    private boolean showPressure = false;

    // fonts
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;
    private Typeface typefaceCondensedLight;
    private Typeface typefaceLight;

    InterstitialAd interstitialAd;


    // swipe left/right
    ProgressBar progressBar;
    ViewPager viewPager;
    SectionPagerAdapter pagerAdapter;
    /**
     * A non-forced refresh runs on each connectivity broadcast that finds the device connected.
     * The receiver is registered on the application context in onStart.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Common.logDebug("NETCHANGEFrag: Network status change intent broadcast to fragForecast");
            if (Common.isConnected(context))
                refreshData(false);
        }
    };
    int retryCount = 0;
    long delayMillis = 1L;
    /**
     * Created with the fragment, so it posts to the main thread. It carries the deferred
     * showLocation call.
     */
    Handler handler = new Handler();

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.logInfo("fragSummary.onActivityResult: resultCode=" + resultCode);
        // A positive result code is taken as a chosen station id: that station is saved as a
        // favourite and the change is broadcast. Zero still reaches showLocation, which then finds
        // no location but rebuilds the pager. Negative codes change nothing.
        if (resultCode > 0) {
            StationSettings.saveSetting(getActivity(), resultCode, "favourite", "yes");
            EventBus.getDefault().post(new MessageEvent("favs updated"));
        }
        if (resultCode >= 0)
            showLocation(resultCode);
    }

    /**
     * Shows the given location id and rebuilds the pager, as a result from the station picker does.
     */
    private void showLocation(int locId) {
        {
            locationId = locId;
            // onStart reads loc_id from the arguments, so storing it here keeps this station after
            // the fragment is stopped and started again.
            getArguments().putInt("loc_id", locationId); // update caller for any sub-fragments
            resultPending = false;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Common.appContext);
            showPressure = prefs.getBoolean("obPressure", false);
            if (locationId > 0) {
                Location stLoc = StationData.getStationLocation(locationId, Common.appContext);
                // The forecast id is derived from the station's coordinates, not stored with the
                // station.
                forecastId = Common.getClosestForecastLocId(Common.appContext, stLoc);
                // Views are touched only while attached. The refresh below is still requested, and
                // refreshData checks attachment itself.
                if (isAdded()) {
                    // Nulling both caches makes the two display methods build Station objects for
                    // the new ids instead of redrawing the old ones.
                    currentStation = null;
                    forecastStation = null;
                    displayObservations();  // force display of new info
                    // Posted after displayObservations so pages receive the station that was just
                    // loaded.
                    EventBus.getDefault().post(new MessageEvent("obs", currentStation));
                    displayForecastSummary();
                }
                refreshData(false); // should show updating icon too
            } else {
                Common.logDebug("fragSummary: No location found!");
            }
            // swipe left/right
            FragmentManager fm = getFragmentManager();
            // The pages live in the activity's fragment manager under the pager's tags: earlier
            // pages go first, or the new adapter would take them up with their old ids.
            FragmentTransaction oldPages = fm.beginTransaction();
            for (int i = 0; i < 3; i++) {
                Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.pagerDetail + ":" + i);
                if (page != null) oldPages.remove(page);
            }
            oldPages.commit();
            // A commit alone is queued, so the removal is run now, before setAdapter looks the
            // tags up.
            fm.executePendingTransactions();
            pagerAdapter = new SectionPagerAdapter(this, fm);
            viewPager.setAdapter(pagerAdapter);
            // The adapter returns POSITION_NONE, so every page is asked for again with the new
            // ids.
            viewPager.getAdapter().notifyDataSetChanged();

            if (!Flavour.isDebug && (Common.isAdBlockerActive()))
                Common.showAdBlockDialog(Common.appContext);
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Also kept as the activity. onClick casts it to MainDrawer for the side tab, so the host
        // must be that activity.
        context = activity;
    }


    @Override
    public void onClick(View view) {
        if (view == refreshButton) {
            // Refresh is forced only when connected; offline the user gets a toast and nothing is
            // requested.
            if (Common.isConnected(Common.appContext)) {
                resultPending = false;
                refreshData(true);
            } else {
                Toast.makeText(Common.appContext, "no internet connection", Toast.LENGTH_LONG).show();
            }
        }
        if (view == sideTabButton) {
            MainDrawer m = (MainDrawer) context;
            m.drawerLayout.openDrawer(Gravity.LEFT);
        }

        if (view == uvBadge) {
            Toast.makeText(Common.appContext, "UV Maximum " + uvText.getText(), Toast.LENGTH_SHORT).show();
        }
        if (view == warnStaleIcon) {
            // The tag holds the text that buildStaleWarning set last, which is empty when data is
            // under two hours old.
            String warnTxt = warnStaleIcon.getTag(R.id.TAG_WARN_STALE).toString();
            Toast.makeText(context, warnTxt, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each switch to landscape runs updateAds again, which moves on to the next network in the
        // cycle.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Common.logInfo("fragSummary: landscape now");
            // reset mediation cycle and update ads
            updateAds();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }


	@Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Common.logDebug("fragSummary: onCreateView");

		View view = inflater.inflate(R.layout.frag_detail, container, false);

        // fonts

        typefaceRegular = Typeface.createFromAsset(Common.appContext.getAssets(), "fonts/Roboto-Regular.ttf");
        // Fonts are loaded from assets on every onCreateView, so a recreated view loads them
        // again.
        typefaceMedium = Typeface.createFromAsset(Common.appContext.getAssets(), "fonts/Roboto-Medium.ttf");
        typefaceLight = Typeface.createFromAsset(Common.appContext.getAssets(), "fonts/Roboto-Light.ttf");
        typefaceCondensedLight = Typeface.createFromAsset(Common.appContext.getAssets(), "fonts/RobotoCondensed-Light.ttf");

		tempText = (TextView) view.findViewById(R.id.txtTemp);
        tempText.setTypeface(typefaceMedium);

        stationNameText = (TextView) view.findViewById(R.id.txtStation);
        stationNameText.setTypeface(typefaceMedium);

        minTempText = (TextView) view.findViewById(R.id.txtMin);
        minTempText.setTypeface(typefaceMedium);

        maxTempText = (TextView) view.findViewById(R.id.txtMax);
        maxTempText.setTypeface(typefaceMedium);

        forecastText = (TextView) view.findViewById(R.id.txtForecast);
        forecastText.setTypeface(typefaceRegular);

        uvText = (TextView) view.findViewById(R.id.txtUV);
        uvText.setTypeface(typefaceMedium);

        forecastDetailText = (TextView) view.findViewById(R.id.txtForecastDetail);
        uvBadge = (RelativeLayout) view.findViewById(R.id.relUVbadge);
        iconLayout = (RelativeLayout) view.findViewById(R.id.relIcon);
        uvBadge.setOnClickListener(this);

        summaryIcon = (ImageView) view.findViewById(R.id.imgSummaryIcon);
        refreshButton = (ImageView) view.findViewById(R.id.imgRefresh);
        warnStaleIcon = (ImageView) view.findViewById(R.id.imgWarnStale);
        warnStaleIcon.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        sideTabButton = (ImageView) view.findViewById(R.id.imgSideTab);
        sideTabButton.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.prgMain);
        // Stays hidden until refreshData starts an update.
        progressBar.setVisibility(View.INVISIBLE);

        // swipe left/right
        viewPager = (ViewPager) view.findViewById(R.id.pagerDetail);
        
		refreshButton.setOnClickListener(this);

        // ad container
        adContainer = (RelativeLayout) view.findViewById(R.id.llAd);
        // Reset to the activity that the view is created in.
        context = getActivity();
		return view;
	}

    /**
     * Drops the reference to the non-AdMob banner and destroys any AdMob views. updateAds calls it
     * before building a new ad.
     */
    private void clearAds() {
        if (appBrainView != null)
            appBrainView = null;

        destroyAds();
    }

    @Override
    public void onDestroy() {
        // unregisterReceivers runs from several callbacks, and each of its steps can run more than
        // once.
        unregisterReceivers();
        destroyAds();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        unregisterReceivers();
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        unregisterReceivers();
        super.onDetach();
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * EventBus delivers events to this method on the main thread. "obs updated" redraws the
     * observations, passes the station on and redraws the detail text. The forecast events redraw
     * the summary, which redraws the detail as well. Either kind starts background work. Any
     * event, even one not handled here, hides the spinner.
     */
    public void onEventMainThread(MessageEvent event) {
        Common.logDebug("fragSummary: GR Received: " + event.type);
        boolean isUpdated = false;
        if (event.type.equals("obs updated")) {
            displayObservations();
            EventBus.getDefault().post(new MessageEvent("obs", currentStation));
            displayForecastDetail(); // also displays UV
            isUpdated = true;
        }
        if (event.type.equals("forecast detail") || (event.type.equals("fc updated"))) {
            displayForecastSummary();
            isUpdated = true;
        }
        if (isUpdated) {
            Common.startBackgroundWork(Common.appContext);
        }
        progressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Does nothing offline or when detached. A forced call shows a toast and the spinner even if
     * nothing new is fetched. A true return from an update call counts as an update under way.
     * Detail forecasts are checked for the forecast id and then the station id.
     */
    final void refreshData(boolean force) {
        boolean isUpdating = false;

        if (Common.isConnected(Common.appContext)) {
            if (isAdded()) {
                if (force) {
                    Toast.makeText(Common.appContext, "refreshing", Toast.LENGTH_SHORT).show();
                    isUpdating = true;
                }

                if (Station.updateObservations(Common.appContext, locationId, force))
                    isUpdating = true;

                if (Station.updateForecast(Common.appContext, forecastId, force))
                    isUpdating = true;

                ArrayList locIds = new ArrayList<String>();
                locIds.add(forecastId + "");
                locIds.add(locationId + "");
                if (Forecast.updateDetailForecastIfRequired(Common.appContext, locIds) || isUpdating) {
                    // show the spinner to tell user we are getting it
                    Common.logDebug("fragSummary: is Updating: PGR VISIBLE");
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.invalidate();
                    // stop spinner after 5 seconds
                    Handler h = new Handler();
                    // The spinner is hidden 5000 ms later even if no update event has arrived.
                    h.postDelayed(hideProgressRunnable, 5 * 1000);
                }
            }
        }

    }

    /**
     * Clears the container and any previous ads, then shows nothing when the pro flag is set.
     * Otherwise it sets up the network at mediationIndex and advances the index. Example with
     * three networks: calls use entries 0, 1 and 2, the fourth call resets the index and tries an
     * interstitial instead of a banner, and the fifth uses entry 0 again.
     */
    final void updateAds() {
        // don't touch the ad if the fragment is not attached
        if (!isAdded()) {
            Common.logWarning("fragSummary: frag not attached - NOT showing ads!");
            return;
        }
        adContainer.removeAllViews();
        clearAds(); // reset all the ad stuff here

        ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // no ads on pro version
        if (Common.getPrefInt("ad_pro", Common.appContext, 0) == 1) {
            Common.logInfo("fragSummary: ad networks: pro for a day!");
        } else {
            if (mediationNetworks == null) {
                Common.logInfo("fragSummary: ad networks for mediation= " + Flavour.adNetworkList);
                // Split on commas without trimming, so entries must not contain spaces. Each entry
                // is compared in lower case.
                mediationNetworks = Flavour.adNetworkList.split(",");
            }

            // all networks tried: restart the cycle and try an interstitial
            if (mediationIndex >= mediationNetworks.length) {

                Common.logWarning("fragSummary: Exhausted all " + mediationNetworks.length + " add networks, trying interstitial");
                // Returns below without advancing, so the next call starts at entry 0.
                mediationIndex = 0;

                // Common.canShowInterstitialAd decides whether an interstitial may be shown. The
                // count is raised only when an ad actually loads.
                if (!Common.canShowInterstitialAd(context)) {
                    Common.logInfo("fragSummary: NOT showing interstitial");
                } else {
                    Common.logInfo("fragSummary: showing interstitial");
                    interstitialAd = new InterstitialAd(context);
                    interstitialAd.setAdUnitId(Flavour.interstitialAdUnitId);

                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            Common.incrementInterstitialCount(Common.appContext);
                            // Shown as soon as it loads, with no further check.
                            interstitialAd.show();
                        }

                    });

                    AdRequest.Builder builder = new AdRequest.Builder();
                    Location loc = LocationHelper.getDefaultLocation(context);
                    if (loc != null)
                        builder.setLocation(loc);
                    AdRequest adReq = builder.build();

                    interstitialAd.loadAd(adReq);
                }

                return;
            }

            Common.logInfo("fragSummary: ad network to show id=" + mediationIndex);

            // Set for each recognised network other than AdMob. An unknown name leaves it false,
            // so that entry falls through to AdMob.
            boolean mediationLoading = false;
            Common.logInfo("fragSummary: mediating networks; getting id=" + mediationIndex);
            if (mediationNetworks[mediationIndex].toLowerCase().equals("mobfox")) {
                if (!Flavour.isDebug) {
                    Common.logInfo("fragSummary: getting MobFox banner");
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    @SuppressWarnings("deprecation") int width = display.getWidth();
                }
                mediationLoading = true;
            }
            if (mediationNetworks[mediationIndex].toLowerCase().equals("smaato")) {
                mediationLoading = true;
            }
            if (mediationNetworks[mediationIndex].toLowerCase().equals("applift")) {
                if (!Flavour.isDebug) {
                    Common.logInfo("fragSummary: getting AppLift banner");
                    appBrainView = new com.appbrain.k(context);
                    adContainer.addView(appBrainView);
                    appBrainView.c();
                    appBrainView.a(new com.appbrain.a() {
                        @Override
                        public void onAllowedToShowAds(boolean allowed) {
                            if (!allowed) {
                                Common.logWarning("fragSummary: Applift: onAllowedToShowAds says Ads not allowed");
                                clearAds();
                                adContainer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAdNotLoaded() {
                            Common.logWarning("fragSummary: Applift: onAdNotLoaded ");
                        }

                        @Override
                        public void onAdLoaded() {
                            Common.logInfo("fragSummary: Applift: onAdLoaded");
                        }

                    });
                }
                mediationLoading = true;
            }
            // AdMob is the fallback for any of the above
            if (!mediationLoading || mediationNetworks[mediationIndex].toLowerCase().equals("admob")) {
                if (!mediationLoading) {
                    Common.logWarning("fragSummary: No valid add network found (or admob default) for mediation - going with AdMob");
                }

                if (!Flavour.isDebug) {
                    Common.logInfo("fragSummary: showAdMobBanner");
                    // clearAds has already destroyed and nulled the earlier view, so each call
                    // that reaches here builds a fresh banner. The listener gets this fragment.
                    if (adView == null) {
                        adView = new AdView(context);
                        adView.setAdSize(AdSize.SMART_BANNER);
                        adView.setAdUnitId(Flavour.bannerAdUnitId);
                        adContainer.addView(adView);
                        adView.setAdListener(new BannerAdListener(this));

                        loadAdRequest();
                    }
                }
            }

            // next call uses the next network
            mediationIndex++;
        }


    }

    final void loadAdRequest() {
        // Returns at once when there is no view, and otherwise loads into the first view that is
        // not GONE.
        if (adView == null && altAdView == null) return;
        AdRequest.Builder builder = new AdRequest.Builder();
        Location loc = LocationHelper.getDefaultLocation(Common.appContext);
        if (loc != null)
            builder.setLocation(loc);
        AdRequest adReq = builder.build();
        if (adView != null && adView.getVisibility() != View.GONE) {
            adView.loadAd(adReq);
        } else if (altAdView != null && altAdView.getVisibility() != View.GONE) {
            Common.logWarning("fragSummary: Alt ad view loading add");

            altAdView.loadAd(adReq);
        }
    }

    /**
     * Once set, later updateAds calls show no ads.
     */
    void adSatisfaction() {
        Common.logInfo("fragSummary: adSatisfaction");
        Common.setPrefInt("ad_pro", 1, context);
    }

    private void pauseAds() {
        if (adView != null)
            adView.pause();
        if (altAdView != null)
            altAdView.pause();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending posts of itself before a non-forced refresh.
            handler.removeCallbacks(runnable);
            refreshData(false);
        }
    };

    /**
     * Reuses currentStation when it is set. loadStation's result decides whether anything is
     * drawn. An empty temperature leaves the previous text. uvIndex must be empty or an integer
     * string, because it is parsed with Integer.parseInt.
     */
    private void displayObservations() {
        warnStaleIcon.setVisibility(View.INVISIBLE);
        if (currentStation == null) {
            currentStation = new Station(locationId);
        }
        if (currentStation.loadStation(Common.appContext, darkTheme)) {
            state = currentStation.state;
            if (!currentStation.temperatureText.equals("")) {
                tempText.setText(currentStation.temperatureText + "\u00b0");
            }
            stationNameText.setText(Common.formatStationName(currentStation.stationName));
            if (currentStation.uvIndex.equals("")) {
                uvBadge.setVisibility(View.GONE);
            } else {
                int uv = Integer.parseInt(currentStation.uvIndex);
                uvText.setText(String.valueOf(uv));
                uvBadge.setVisibility(View.VISIBLE);
                uvBadge.setBackgroundColor(UVindex.getUVColor(uv, Common.appContext));
            }
            buildStaleWarning();
        }
    }

    /**
     * Uses the station's own id when the database holds a forecast for it, and forecastId
     * otherwise. Today's text is shown only when fresh, followed by UV advice, the stale warning
     * and the pressure note. The returned Forecast tells the caller which id was used.
     */
    private Forecast displayForecastDetail() {
        Forecast fcast = new Forecast();
        fcast.locationId = locationId;
        if (!fcast.existsInDatabase(Common.appContext)) {
            fcast.locationId = forecastId;
            Common.logDebug("fragSummary.displayForecastDetail: Forecast detail display: " + forecastId);
        }
        String detail = "";
        if (fcast.load(Common.appContext)) {
            if (fcast.isFreshForUi()) {
                detail = Common.nullToEmpty(fcast.today);
                if (!detail.equals(""))
                    detail += "\n";
                else
                    Common.logWarning("fragSummary.displayForecastDetail: no forecast detail found for location ID=" + fcast.locationId);
            } else {
                Common.logDebug("fragSummary.displayForecastDetail: detail NOT FRESH for display- UPDATING: location ID=" + fcast.locationId);
            }
        } else {
            Common.logWarning("fragSummary.displayForecastDetail: detail NOT LOADED location ID=" + fcast.locationId);
        }

        // Reached when detail is drawn before any observation display, so the station is loaded
        // here for the UV lines.
        if (currentStation == null) {
            Common.logWarning("fragSummary: displayForecastDetail station not loaded for UV!");
            currentStation = new Station(locationId);
            currentStation.loadStation(Common.appContext, darkTheme);
        }
        if (currentStation.isLoaded) {
            if (currentStation.uvIndex != null) {
                if (!currentStation.uvIndex.equals("")) {
                    detail += currentStation.uvAdvice + " (" + currentStation.uvDate + ")" + "\n" + "UV Location " + currentStation.uvLocation;
                }
            }
            // This call also sets the icon and its tag again.
            detail += buildStaleWarning();
        }

        if (pressureNote != null && showPressure) {
            detail += "\n" + pressureNote;
            // After a reading has been shown the sensor stops, so each start takes one reading.
            unregisterSensor();
        }
        forecastDetailText.setText(detail);
        return fcast;
    }

    /**
     * The bands do not overlap, so at most one message is added. Example: 200 minutes falls in the
     * 180 to 239 band, which gives the yellow icon. Anything under 120 minutes, including 0 or a
     * negative value, leaves the icon hidden and the tag empty.
     */
    private String buildStaleWarning() {
        long minutes = currentStation.getMinutesSinceBomUpdate();
        warnStaleIcon.setVisibility(View.INVISIBLE);
        String warning = "";
        if (minutes > 0) {
            if (minutes >= 120 && minutes < 180) {
                warning += "\nLast BOM update more than 2 hours ago.\n";
                warnStaleIcon.setVisibility(View.VISIBLE);
                warnStaleIcon.setImageResource(R.drawable.warn_grey);
            }
            if (minutes >= 180 && minutes < 240) {
                warning += "\nLast BOM update more than 3 hours ago. Consider using another station for observations.\n";
                warnStaleIcon.setVisibility(View.VISIBLE);
                warnStaleIcon.setImageResource(R.drawable.warn_yellow);
            }
            if (minutes >= 240 && minutes < 360) {
                warning += "\nLast BOM update more than 4 hours ago. Consider using another station for observations.\n";
                warnStaleIcon.setVisibility(View.VISIBLE);
                warnStaleIcon.setImageResource(R.drawable.warn_yellow);
            }
            if (minutes >= 360 && minutes < 720) {
                warning += "\nLast BOM update more than 6 hours ago! Consider using another station for observations.\n";
                warnStaleIcon.setVisibility(View.VISIBLE);
                warnStaleIcon.setImageResource(R.drawable.warn_red);
            }
            if (minutes >= 720 && minutes < 1440) {
                warning += "\nObservation data is outdated! Last BOM update more than 12 hours ago!! Consider using another station for observations.\n";
                warnStaleIcon.setVisibility(View.VISIBLE);
                warnStaleIcon.setImageResource(R.drawable.warn_red);
            }
            if (minutes >= 1440) {
                warning += "\nObservation data is severely outdated! Last BOM update was more than a day ago!! Consider using another station for observations.\n";
                warnStaleIcon.setVisibility(View.VISIBLE);
                warnStaleIcon.setImageResource(R.drawable.warn_purple);
            }
        }
        // shown as a toast when the warning icon is clicked
        warnStaleIcon.setTag(R.id.TAG_WARN_STALE, warning);
        return warning;
    }

    private void displayForecastSummary() {
        // When the ids match, the summary shares the observation station; otherwise a new Station
        // is built on each call.
        if (forecastStation == null) {
            if (forecastId == locationId) {
                forecastStation = currentStation;
            } else
                forecastStation = new Station(forecastId);
        } else {
            if (forecastId == locationId) {
                Common.logDebug("fragSummary.displayForecastSummary: display pre-loaded loc_id=" + forecastStation.locationId);
            } else
                forecastStation = new Station(forecastId);

        }
        Common.logDebug("fragSummary.displayForecastSummary: forecast station=" + forecastId + " loc_id=" + locationId);

        // Loaded again here even when it is the shared observation station.
        forecastStation.loadStation(Common.appContext, darkTheme);
        if (!forecastStation.isLoaded) {
            Common.logWarning("fragSummary: displayForecastSummary: forecast station not loaded!");
        } else {
            String forecastDay0 = forecastStation.forecastDay0;
            // Turned into strings, and the degree sign is added only when the string is not empty.
            String minTemp = forecastStation.minTempDay0 + "";
            String maxTemp = forecastStation.maxTempDay0 + "";
            // user colours
            int minTempColor = Common.getPrefInt("minTempColour", Common.appContext, getResources().getColor(R.color.bgDark_Belize));
            int maxTempColor = Common.getPrefInt("maxTempColour", Common.appContext, getResources().getColor(R.color.redtemp));

            minTemp += ((minTemp.equals("")) ? "" : (char) 0x00B0);
            maxTemp += ((maxTemp.equals("")) ? "" : (char) 0x00B0);
            minTempText.setText(minTemp);
            minTempText.setTextColor(minTempColor);
            maxTempText.setText(maxTemp);
            maxTempText.setTextColor(maxTempColor);
            forecastText.setText(forecastDay0);

            // night vs day icons
            Calendar cal = Calendar.getInstance(Common.timeZoneForState(forecastStation.state));
            boolean isNight = StationData.isNight(forecastId, cal, Common.appContext);
            Drawable iconImg = Common.getForecastDrawable(forecastDay0, Common.appContext, isNight);
            summaryIcon.setImageDrawable(iconImg);

            // now add a background with matching colour
            int bgID = Common.getForecastBackgroundColor(forecastDay0, isNight);
            iconLayout.setBackgroundColor(getResources().getColor(bgID));

            // The icon and background above are chosen from the original text. Only the displayed
            // text swaps Sunny or sunny for Clear or clear at night.
            forecastDay0 = (isNight) ? forecastDay0.replace("Sunny", "Clear") : forecastDay0;
            forecastDay0 = (isNight) ? forecastDay0.replace("sunny", "clear") : forecastDay0;
            forecastText.setText(forecastDay0);


        }
        Forecast fc = displayForecastDetail();
        Common.logDebug("fragSummary: GR sending fcd: detail loc_id=" + fc.locationId);
        // Pages receive both the forecast station and the forecast whose id was actually used.
        MessageEvent message = new MessageEvent("fcd", forecastStation, fc);
        EventBus.getDefault().post(message);
    }

    /**
     * Pauses the views, destroys them and nulls them, so the next updateAds builds new ones.
     */
    private void destroyAds() {
        pauseAds();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (altAdView != null) {
            altAdView.destroy();
            altAdView = null;
        }
    }


    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
public void onPause() {
		Common.logInfo("fragSummary: onPause");
		super.onPause();
	}

	@Override
    public void onResume() {
		super.onResume();
        Common.logInfo("fragSummary: onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Common.logInfo("fragSummary: onSaveInstanceState");
        // Ads and registrations are dropped here; onStart sets them up again.
        clearAds();
        unregisterReceivers();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Unregistered before handling, so only the first reading is used.
        unregisterSensor();
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PRESSURE:
                Common.logDebug("Sensor pressure changed...");
                // "#.#" keeps one decimal at most, so 1013.27 becomes "1013.3" and 1013.0 becomes
                // "1013".
                pressureNote = "Sensor pressure: " + new DecimalFormat("#.#").format(event.values[0]) + "hPa";
                displayForecastDetail();
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Registered on the application context, so unregisterReceivers removes it from that same
        // context.
        Common.appContext.registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Ads run only in non-debug builds.
        if (!Flavour.isDebug)
            updateAds();
        // posted: the pager runs its page transactions, which cannot run inside the one that
        // starts this fragment (a summary swapped in from the favourites drawer)
        handler.post(new Runnable() {
            public void run() {
                // the id handed in as an argument, else the stored observation location; nothing
                // when the fragment was replaced before this ran
                if (!isAdded()) return;
                showLocation(getArguments().getInt("loc_id", Common.getObsLocId(Common.appContext)));
                // Checked after showLocation because showPressure is read inside it.
                if (showPressure && Common.hasPressureSensor) {
                    SensorManager sensorManager = (SensorManager) Common.appContext.getSystemService(Context.SENSOR_SERVICE);
                    sensorManager.registerListener(fragSummary.this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Events stop while the fragment is not started. unregisterReceivers repeats the same
        // check.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        unregisterReceivers();
        pauseAds();
        super.onStop();
    }

    /*
    Hide the indeterminate progress bar.
     */
    Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending posts of this runnable on the field handler.
            handler.removeCallbacks(hideProgressRunnable);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Removes the bus subscription, the connectivity receiver and the sensor listener. It is
     * called from several lifecycle steps, so each part tolerates already being undone.
     */
    public final void unregisterReceivers() {
        Common.logInfo("fragSummary: unregister receivers");
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (connectionReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, as on a second call; the catch absorbs that.
                Common.appContext.unregisterReceiver(connectionReceiver);
            } catch (Exception e) {

            }
        }
        // disable pressure sensor if present
        if (Common.hasPressureSensor)
            unregisterSensor();
    }

    private void unregisterSensor() {
        try {
            Common.appContext.getSystemService(Context.SENSOR_SERVICE);
            SensorManager sensorManager = (SensorManager) Common.appContext.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
        } catch (Exception e) {

        }
    }
}
