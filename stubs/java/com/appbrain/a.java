/*
 * Stand-in for the AppBrain banner listener (com.appbrain.a), written for this project.
 */
package com.appbrain;

public interface a {

    void onAllowedToShowAds(boolean allowed);

    void onAdNotLoaded();

    void onAdLoaded();
}
