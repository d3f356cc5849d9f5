package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calnerio.au_weather_retro.R;

/**
 * Older screen that widgets open when ads are enabled. It shows the banner (falling back to a
 * second banner and then an interstitial) outside debug builds and runs the licence check.
 */
public class Favourites extends Activity {

    Context context;
    Handler handler;

    LinearLayout adContainer;
    AdView adView;
    AdView altAdView;
    InterstitialAd interstitialAd;

    private com.google.android.a.a.i licenseChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        handler = new Handler();

        setContentView(R.layout.favourites);
        adContainer = (LinearLayout) findViewById(R.id.llAd);

        // Ads are set up only outside debug builds. In debug builds adView stays null, so loadAds
        // must not be called then.
        if (!Flavour.isDebug) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Flavour.bannerAdUnitId);
            adView.setAdListener(new FavouritesBannerAdListener(this, this));
            adContainer.addView(adView);
            loadAds();
        }

        // This runs in every build. startLicenseCheck decides whether a check is due and returns
        // null when none was started.
        licenseChecker = Main.startLicenseCheck(this, new LicenseCallback3(this, (byte) 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the licence checker. It is null when no check was started.
        if (licenseChecker != null) licenseChecker.a();
    }

    // dialog 0 is the licence failure, shown by LicenseCallback3
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) return Main.licenseFailedDialog(this, new FavouritesExitListener(this));
        return super.onCreateDialog(id);
    }

    // loads an ad into the visible banner
    void loadAds() {
        Main.loadBanner(adView, altAdView);
    }

    // the banners have failed: an interstitial is loaded on its own thread, when one is due
    static void requestInterstitial(Favourites favourites) {
        if (!Common.canShowInterstitialAd(favourites.context)) {
            Common.logInfo("Favourites: NOT showing interstitial");
            return;
        }
        // The interstitial is kept on the activity, not in a local, because AdLoadThread is handed
        // only the activity and the request.
        favourites.interstitialAd = new InterstitialAd(favourites);
        favourites.interstitialAd.setAdUnitId(Flavour.interstitialAdUnitId);
        favourites.interstitialAd.setAdListener(new FavouritesInterstitialAdListener(favourites));
        new AdLoadThread(favourites, new AdRequest.Builder().build()).start();
    }

    // the licence check has ended: the progress it showed is hidden
    static void setAppMessage(Favourites favourites) {
        // Posting through the handler made in onCreate hides the progress on the main thread, even
        // when the licence result arrives on another thread.
        favourites.handler.post(new FavouritesHideProgressRunnable(favourites));
    }
}
