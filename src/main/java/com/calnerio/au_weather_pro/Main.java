package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calnerio.au_weather_retro.R;

/**
 * Older single-station screen. It shows one station, loads its data on a DataLoadThread, steps to
 * the previous or next favourite on a swipe, shows ads outside debug builds and runs the licence
 * check.
 */
public class Main extends Activity {

    // licence check values, as MainDrawer uses them
    private static final byte[] salt = new byte[20];
    private static final String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

    Context context;
    Handler handler;
    // posted by DataLoadThread when the data is loaded
    Runnable updateRunnable;

    int stationId;
    int forecastId;

    ProgressBar progressBar;
    GestureDetector gestureDetector;

    LinearLayout adContainer;
    AdView adView;
    AdView altAdView;

    private TextView stationText;
    private TextView temperatureText;
    private TextView forecastText;

    private com.google.android.a.a.i licenseChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // the tables and the application context the data thread needs, as MainDrawer sets them up
        Common.init(this);
        handler = new Handler();
        // This must exist before showStation starts the first DataLoadThread, which posts it.
        updateRunnable = new MainRefreshWidgetsRunnable(this);

        setContentView(R.layout.main);
        progressBar = (ProgressBar) findViewById(R.id.prgMain);
        stationText = (TextView) findViewById(R.id.txtStation);
        temperatureText = (TextView) findViewById(R.id.txtTemp);
        forecastText = (TextView) findViewById(R.id.txtForecast);
        adContainer = (LinearLayout) findViewById(R.id.llAd);

        gestureDetector = new GestureDetector(this, new MainSwipeGestureListener(this));
        findViewById(R.id.relSummary).setOnTouchListener(new MainTouchListener(this));

        // The views are found first because showStation writes to them. Without the loc_id extra,
        // the saved observation location from Common.getObsLocId is shown.
        showStation(getIntent().getIntExtra("com.calnerio.au_weather_pro.loc_id", Common.getObsLocId(this)));

        // In debug builds adView stays null, so requestAd must not be called then.
        if (!Flavour.isDebug) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Flavour.bannerAdUnitId);
            adView.setAdListener(new MainBannerAdListener(this, this));
            adContainer.addView(adView);
            requestAd();
        }

        // The null this may return is why onDestroy checks before releasing.
        licenseChecker = startLicenseCheck(this, new LicenseCallback(this, (byte) 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the licence checker. It is null when no check was started.
        if (licenseChecker != null) licenseChecker.a();
    }

    // dialog 0 is the licence failure, shown by LicenseCallback
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) return licenseFailedDialog(this, new MainExitListener(this));
        return super.onCreateDialog(id);
    }

    /**
     * Shows the station and its closest forecast location, then loads fresh data for them.
     */
    private void showStation(int locId) {
        stationId = locId;
        // The forecast location is derived from the station's position, so it is recomputed
        // whenever the station changes.
        forecastId = Common.getClosestForecastLocId(this, StationData.getStationLocation(stationId, this));
        Common.logDebug("Main: showing loc_id=" + stationId + " forecast loc_id=" + forecastId);
        // Stored values are shown at once, before DataLoadThread fetches fresh ones.
        displayStationData();
        progressBar.setVisibility(View.VISIBLE);
        new DataLoadThread(this).start();
    }

    /**
     * Shows the stored name, temperature and forecast of the current station.
     */
    void displayStationData() {
        String[] summary = StationData.getStationSummary(stationId, context);
        stationText.setText(summary[0]);
        temperatureText.setText(summary[1]);
        forecastText.setText(StationData.getStationForecastSummary(forecastId, context)[0]);
    }

    // a leftward swipe
    static void showNextFavourite(Main main) {
        main.stepFavourite(1);
    }

    // a rightward swipe
    static void showPreviousFavourite(Main main) {
        main.stepFavourite(-1);
    }

    /**
     * Moves step places through the favourites, wrapping at either end. A station that is not a
     * favourite steps to the first (forwards) or the last (backwards) one. Favourite 0 is the
     * nearest station.
     */
    private void stepFavourite(int step) {
        int[] favourites = StationSettings.getStations(context, "favourite", "yes");
        // With no favourites nothing changes. This also keeps the modulo below from dividing by
        // zero.
        if (favourites.length == 0) return;
        // The start index sits just outside the list, so a station that is not a favourite lands
        // on the first or last entry.
        int index = step > 0 ? -1 : favourites.length;
        for (int i = 0; i < favourites.length; i++) {
            // There is no break, so when the same station appears twice the last match wins.
            if (favouriteLocId(favourites[i]) == stationId) index = i;
        }
        // Adding the length keeps the left side non-negative, since Java's % keeps the sign. With
        // three favourites, -1 + 1 + 3 = 3 % 3 = 0 (first), 3 - 1 + 3 = 5 % 3 = 2 (last), and 2 +
        // 1 + 3 = 6 % 3 = 0 (wrap).
        index = (index + step + favourites.length) % favourites.length;
        showStation(favouriteLocId(favourites[index]));
    }

    private int favouriteLocId(int locId) {
        // Entry 0 is resolved through Common.getDefaultLocId on every step, so it follows the
        // current nearest station.
        return locId == 0 ? Common.getDefaultLocId(context) : locId;
    }

    // loads an ad into the visible banner
    void requestAd() {
        loadBanner(adView, altAdView);
    }

    // the banners have failed: an interstitial is shown instead, when one is due
    void requestInterstitial() {
        if (!Common.canShowInterstitialAd(context)) {
            Common.logInfo("Main: NOT showing interstitial");
            return;
        }
        // A new ad is made on each request and is held only by the listener.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Flavour.interstitialAdUnitId);
        interstitialAd.setAdListener(new MainInterstitialAdListener(this, interstitialAd));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // the licence check has ended: the progress it showed is hidden
    static void setAppMessage(Main main) {
        main.handler.post(new MainHideProgressRunnable(main));
    }

    /**
     * Loads an ad into adView, or into altAdView once adView is set to GONE.
     */
    static void loadBanner(AdView adView, AdView altAdView) {
        AdRequest adReq = new AdRequest.Builder().build();
        // Only GONE counts as hidden. An INVISIBLE banner still gets the request.
        if (adView.getVisibility() != View.GONE) {
            adView.loadAd(adReq);
        } else if (altAdView != null) {
            altAdView.loadAd(adReq);
        }
    }

    /**
     * Starts the licence check as MainDrawer does: in debug builds, when the licence has not been
     * confirmed ("lc") or is due a recheck, and only while connected. Returns the checker, or null
     * when no check was started.
     */
    static com.google.android.a.a.i startLicenseCheck(Activity activity, com.google.android.a.a.m callback) {
        if (!Flavour.isDebug) return null;
        // An lc of 1 marks a confirmed licence. It is still checked again when
        // Common.requiresLicenseCheck says so.
        if (Common.getPrefInt("lc", activity, 0) == 1 && !Common.requiresLicenseCheck(activity)) return null;
        if (!Common.isConnected(activity)) return null;
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        com.google.android.a.a.i checker = new com.google.android.a.a.i(activity, new com.google.android.a.a.t(
                activity, new com.google.android.a.a.a_2(salt, activity.getPackageName(), deviceId)), base64EncodedPublicKey);
        // The progress is shown before the check starts and is hidden again through setAppMessage.
        activity.setProgressBarIndeterminateVisibility(true);
        checker.a(callback);
        return checker;
    }

    /**
     * The licence failure dialog; its button leaves the app through exitListener.
     */
    static Dialog licenseFailedDialog(Context ctx, DialogInterface.OnClickListener exitListener) {
        // The dialog is not cancelable, so Back cannot dismiss it. The Exit button is the only way
        // out.
        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.licenseCheckFailed)
                .setMessage(R.string.licenseCheckFailedMessage)
                .setCancelable(false)
                .setPositiveButton("Exit", exitListener)
                .create();
    }
}
