package com.calnerio.au_weather_pro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.widget.Toast;

import com.appbrain.i_2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.calnerio.au_weather_retro.R;

/**
 * Main activity hosting the navigation drawer. It receives Google Play services location callbacks
 * and runs the licence check on create. Location work happens only when a nearest station is
 * configured.
 */
public class MainDrawer extends FragmentActivity 
implements 
  GooglePlayServicesClient.ConnectionCallbacks,
   GooglePlayServicesClient.OnConnectionFailedListener,
   LocationListener {

  private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  private LocationClient locationClient;

  private LocationRequest locationRequest;

  Handler handler;

  // license verification
  private com.google.android.a.a.i licenseChecker;
  private com.google.android.a.a.m licenseCallback;

  public DrawerLayout drawerLayout;
  private Tracker mTracker;
  /**
   * Creates the tracker lazily on first use and keeps it for the activity's lifetime. It is
   * synchronized so two callers cannot each build a separate tracker.
   */
  private synchronized Tracker getTracker() {
    if (mTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      // Google Analytics property id
      mTracker = analytics.newTracker(Flavour.analyticsId);
    }
    return mTracker;
  }

  /**
   * Does nothing unless a nearest station is configured. If Play services are available it
   * connects the client and the rest of the work continues in onConnected. Otherwise it does a
   * single network-provider lookup and stores the result directly.
   */
  private void startLocationUpdates() {
    if (StationSettings.hasNearest(this)) {
      if (Common.isServiceAvailable(this)) {
        Common.logDebug("Starting location updates via Google Services..");
        // Reuses one client across pause and resume cycles rather than building a new one each
        // time.
        if (locationClient == null) 
          locationClient = new LocationClient(this, this, this);
        // Skips connect when the client is already connected.
        if (!locationClient.isConnected())
          locationClient.connect();
      } else {
        Common.logDebug("Google Services not available");
        // Without Play services, the network provider is the only fallback tried here. GPS is not
        // consulted on this path.
        if (LocationHelper.isNetworkProviderEnabled(this)) {
          Common.logDebug("Has location only via Location Manager & network/WiFi");
          Location l = LocationHelper.getLocationWithOptions(this, false, false);
          LocationHelper.saveLocationAndNearest(l, this);
        }
      }
    } else {
      Common.logDebug("No nearest found: Not starting location updates.");
    }
  }

  // post the license failure message to the UI thread
  private void showLicenseFailure() {
    handler.post(new Runnable() {
      public void run() {
        Common.applicationFailedMessage(context);
      }
    });
  }

  /**
   * Safe to call before any client exists or after it has already disconnected. A connect still
   * pending is cancelled too.
   */
  private void stopLocationUpdates() {
    if (locationClient!=null)
      locationClient.disconnect();
  }

  /**
   * Posts one event for observations, one for the forecast and one for "fcd". Listeners refresh
   * their views from the newly stored location.
   */
  private static void sendShowDataBroadcast() {
    Common.logDebug("Sending show data broadcast");
    de.greenrobot.event.EventBus.getDefault().post(new MessageEvent("obs updated"));
    de.greenrobot.event.EventBus.getDefault().post(new MessageEvent("fc updated"));
    de.greenrobot.event.EventBus.getDefault().post(new MessageEvent("fcd"));
  }

  @Override
  public void onBackPressed() {
    finish(); // finish the activity
  }

  /*
   * Called by Location Services when the request to connect the
   * client finishes successfully. At this point, you can
   * request the current location or start periodic updates
   */
  @Override
  public void onConnected(Bundle bundle) {	    	
    Common.logInfo("Google Services Location Connected");
    Location l = null;
    // The last known location can be null, for example when no fix has been taken yet.
    l = locationClient.getLastLocation();
    if (l != null) {
      // Skips saving and broadcasting when the location matches the stored one, which avoids
      // refreshing for nothing.
      if (!LocationHelper.isSameAsStored(l, this)) {
        Common.logDebug("Google Services last location found: updating with it");
        LocationHelper.saveLocationAndNearest(l, this);
        sendShowDataBroadcast();
      }
    } else {
      Common.logDebug("Google Services no last location found");
      // is a network provider available?
      if (LocationHelper.isNetworkProviderEnabled(this)) {
        Common.logDebug("Google Services fail: fallback to network location update");
        // Only reached when Play services has no last location and the network provider is
        // enabled.
        l = LocationHelper.getLocationWithOptions(this, true, true);
        if (l != null && !LocationHelper.isSameAsStored(l, this)) {
          Common.logDebug("Google Services fail: storing network location");
          LocationHelper.saveLocationAndNearest(l, this);
          sendShowDataBroadcast();
        } else {
          Common.logWarning("Google Services fallback fail");          	  
        }
      }
    }
    // l stays null only when both the last location and the network fallback returned nothing. A
    // fallback that returned a location equal to the stored one leaves l set, so no request is
    // made.
    if (l == null) {
      // have NO update yet!
      int locId;
      locId = Common.getDefaultLocId(this);
      Common.logInfo("Google Services check closest location 66037=" + locId);
      // A request is made when an update is due, or while the location is still the default one.
      if (LocationHelper.requiresLocationUpdate(this) || locId == Common.DEFAULT_LOC_ID) {
        // no update & need one, so request one
        locationRequest = LocationRequest.create();
        // Asks for a single fix. onLocationChanged also removes the updates once a fix arrives.
        locationRequest.setNumUpdates(1);
        // Priority is chosen by available provider: network gives balanced power, GPS only gives
        // high accuracy, and neither gives low power.
        if (LocationHelper.isNetworkProviderEnabled(this)) {
          Common.logDebug("Google Services request: PRIORITY_BALANCED_POWER_ACCURACY");
          locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        } else if (LocationHelper.isGpsProviderEnabled(this)) {
          Common.logDebug("Google Services request: PRIORITY_HIGH_ACCURACY!!!");
          locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
          Common.logDebug("Google Services request: no network or GPS: LOW_POWER!!!");
          locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        }
        // 15*60*1000 = 900000 ms, which is the preferred interval. The fastest accepted interval
        // is 60000 ms.
        locationRequest.setInterval(15*60*1000); // 15 minutes
        locationRequest.setFastestInterval(60*1000); // 1 min
        locationClient.requestLocationUpdates(locationRequest, this);
        locationRequest.setSmallestDisplacement(500);
        locationClient.requestLocationUpdates(locationRequest, this);
      }
    }
  }
  /*
   * Called by Location Services if the connection to the
   * location client drops because of an error.
   */
  @Override
  public void onDisconnected() {
  }
  /*
   * Called by Location Services if the attempt to
   * Location Services fails.
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Common.logWarning("Google Services connection failure");
    /*
     * Google Play services can resolve some errors it detects. If the error
     * has a resolution, try sending an Intent to start a Google Play services
     * activity that can resolve error.
     */
    if (connectionResult.hasResolution()) {
      // The resolution activity is started with request code -10.
      try {
        // Start an Activity that tries to resolve the error
        connectionResult.startResolutionForResult(this, -10);
      } catch (IntentSender.SendIntentException e) {
        Common.logHandledError("Google Services location connection resolution failure",e);
      }
    } else {
      Common.logDebug("Google Services location connection failure: " + connectionResult.getErrorCode());
    }
  }
  @Override
  public void onLocationChanged(Location l) {
    Common.logDebug("Google Services Location Update received: lat=" + l.getLatitude() + " lon=" + l.getLongitude());
    LocationHelper.saveLocationAndNearest(l, this);
    sendShowDataBroadcast();
    // Removes updates after the first fix, so location tracking stops until the next connect.
    if (locationClient.isConnected()) {
      Common.logDebug("Google Services location disabling...");
      // then stop the locationclient
      locationClient.removeLocationUpdates(this);
    }
  }

  @Override
  public void onPause() {
    Common.logDebug("Drawer pause");

    startLocationUpdates(); 
    stopLocationUpdates();
    super.onPause();
  }

  @Override
  protected void onResume() {
    Common.logDebug("Drawer resume");
    startLocationUpdates();
    Common.logInfo("MainDrawer: logging analytics"); 
    try {
      mTracker.setScreenName("MainDrawer");
      // Send a screen view.
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    } catch (Exception e) {
      Common.logHandledError("MainDrawer: log analytics error ", e);
    }

    super.onResume();
  }
  
  Context context;

  @Override
  @SuppressLint("InlinedApi")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // Loads the AsyncTask class early on the main thread. Any failure here is ignored on
      // purpose.
      Class.forName("android.os.AsyncTask");
    } catch (Throwable ignore) {
    }    
    
    i_2.a(this);
    Network.initialiseWwsUpdateSites(this);

    if (!Flavour.isDebug) {
      // run an analytics tracker on release
      Flavour.adNetworkList = i_2.b().a(Flavour.adNetworkSettingKey, Flavour.adNetworkList);
      // Inserts smaato just before applift when it is missing and applift is not the first entry
      // in the list.
      if (!Flavour.adNetworkList.contains("smaato") && Flavour.adNetworkList.contains(",applift")) {
        Flavour.adNetworkList = Flavour.adNetworkList.replace(",applift", ",smaato,applift");
      }
      // On KitKat and KitKat watch, admob is added at the end of the list. On every other release
      // it is added at the front, unless the list already starts with it.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
        // put some networks in the lists based on os
        if (!Flavour.adNetworkList.startsWith("admob")) Flavour.adNetworkList = "admob," + Flavour.adNetworkList;
      } else {
        // load it at the end on KitKat
        Flavour.adNetworkList = Flavour.adNetworkList + ",admob";
      }
      getTracker().setAppName(getApplication().getString(R.string.app_name));
    }

    // Applies the theme before setContentView so the inflated layout picks it up.
    setTheme(Common.getThemeStyleId(this));

    Common.startClockTicker(this);

    // create stationdata for the beginning
    context = this;

    StationData.updateStations(this);

    Common.init(this);
    Common.checkPressureSensor(this);

    setContentView(R.layout.drawer);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, new fragFavourites()).commit();

    if (Flavour.isDebug) {
      // Checks the licence when the stored "lc" flag is not 1, or when Common asks for a recheck.
      // The check only runs while a network connection is present.
      if ((Common.getPrefInt("lc",context, 0) != 1) || Common.requiresLicenseCheck(context)) {
        if (Common.isConnected(this)) {
          // Created here because showLicenseFailure posts to it. It stays null when the check does
          // not run.
          handler = new Handler();
          String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
          context = this;

          licenseCallback = new LicenseCheckCallback();
          // Construct the LicenseChecker with a policy.
          licenseChecker = new com.google.android.a.a.i(this, new com.google.android.a.a.t(
              this, new com.google.android.a.a.a_2(salt, getPackageName(),deviceId)), base64EncodedPublicKey);
          setProgressBarIndeterminateVisibility(true);
          licenseChecker.a(licenseCallback);
        }
      }
    }
  }

  Fragment currentFragment;
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the licence checker. It is null when no check was started.
    if (licenseChecker != null) licenseChecker.a();
  }

  // this checks license key
  private class LicenseCheckCallback implements com.google.android.a.a.m {
    /**
     * A successful check stores "lc"=1, so later launches skip the check unless Common requires
     * one.
     */
    public void allow(int reason) {
      // The callback can arrive after the activity has started finishing. Each branch returns
      // early in that case to avoid touching the UI.
      if (isFinishing()) {
        // Don't update UI if Activity is finishing.
        return;
      }
      setAppMessage(MainDrawer.this); // the check has ended
      Common.updatePref("lc",1,context);
    }

    public void dontAllow(int reason) {
      if (isFinishing()) {
        // Don't update UI if Activity is finishing.
        return;
      }
      setAppMessage(MainDrawer.this); // the check has ended
      // The failure message and the error toast are shown only when Common.isDebugVal is set.
      if (Common.isDebugVal)
        showLicenseFailure();
    }

    public void applicationError(int errorCode) {
      if (isFinishing()) {
        // Don't update UI if Activity is finishing.
        return;
      }
      setAppMessage(MainDrawer.this); // the check has ended
      if (Common.isDebugVal)
        Toast.makeText(context,
            context.getString(R.string.applicationError),
            Toast.LENGTH_SHORT).show();
    }
  }

  private static final String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

  @Override
  public void onStart() {
    super.onStart();
    Common.logDebug("Drawer start");	    

    // fragment creation
    startLocationUpdates(); 
    // Always shows a default summary first. It is replaced below when the intent carries a
    // location id.
    currentFragment = new fragSummary();
    currentFragment.setArguments(new Bundle());
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();

    Intent i = getIntent();
    int locId = i.getIntExtra("com.calnerio.au_weather_pro.loc_id", -1);
    // A missing extra defaults to -1, so only non-negative ids open a specific location. The
    // replacement fragment is not stored in currentFragment.
    if (locId >= 0) {
      // show the requested location in the summary
      Common.logDebug("MainDrawer onStart: loc_id="+locId);
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction t = fragmentManager.beginTransaction();

      Fragment f = new fragSummary();
      Bundle b = new Bundle();
      b.putInt("loc_id", locId);
      b.putString("darktheme", "true");
      f.setArguments(b);
      t.replace(R.id.content_frame, f);
      t.commit();
    } else {
      Common.logWarning("MainDrawer onStart: no location found to display!!! loc_id=" + locId);
    }
  }    

  
  @Override
  public void onSaveInstanceState (Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    Common.logInfo("MainDrawer: onSaveInstanceState");
    // Assumes currentFragment is a fragSummary, which onStart always assigns.
    if (currentFragment!=null)
      ((fragSummary)currentFragment).unregisterReceivers();    
  }

  @Override
  protected void onStop() {
    // Disconnecting here ends location work while the activity is not visible.
    stopLocationUpdates();
    super.onStop();
  }

  // the licence check has ended: the progress it showed is hidden
  static void setAppMessage(MainDrawer mainDrawer) {
    mainDrawer.handler.post(new DrawerRunnable(mainDrawer));
  }

  /**
   * Dialog fragment for Play services errors. onCreateDialog returns the dialog field, which starts
   * out null.
   */
  public static class SupportErrorDialogFragment extends DialogFragment {
    private Dialog dialog = null;
    public SupportErrorDialogFragment() {
      super();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Return a Dialog to the DialogFragment.
      return dialog;
    }
  }
}
