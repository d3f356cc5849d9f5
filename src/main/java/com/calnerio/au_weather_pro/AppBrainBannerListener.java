package com.calnerio.au_weather_pro;

// What to do after AppBrain banner loaded
final class AppBrainBannerListener implements com.appbrain.s {
    final fragSummary summary;
    AppBrainBannerListener(fragSummary s) { summary = s; }

    @Override
    public final void a() {
    }

    // Fall back to other ads when the AppBrain banner is not available
    @Override
    public final void a(boolean notAvailable) {
        // A true flag means no AppBrain banner, so the ad rotation moves on.
        if (notAvailable) {
            Common.logWarning("fragSummary: AppLift banner not available.");
            summary.updateAds();
        }
    }
}
