package com.calnerio.au_weather_pro;

/**
 * Constants of this build flavour. The ad and analytics ids are placeholders.
 */
public class Flavour {

    /**
     * True in this build: no ads or analytics, and MainDrawer runs the licence check.
     */
    public static boolean isDebug = true;

    /**
     * Banner networks tried in order by fragSummary; MainDrawer replaces it with the remote
     * setting under adNetworkSettingKey and adjusts it for the OS version.
     */
    public static String adNetworkList = "admob,applift";

    public static final String adNetworkSettingKey = "ad_networks";

    /**
     * This is used only outside debug builds, as isDebug shows.
     */
    public static final String analyticsId = "UA-00000000-0";

    public static final String bannerAdUnitId = "ca-app-pub-0000000000000000/0000000000";

    /**
     * AdsTest looks for this id in the log when no interstitial is served.
     */
    public static final String interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000001";
}
