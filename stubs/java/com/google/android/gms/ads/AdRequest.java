/*
 * Stand-in for the Google Play services (AdMob) ad request and its Builder, written for this
 * project. A request only carries the optional location the callers attach.
 */
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    /** Error code passed to AdListener.onAdFailedToLoad when no ad could be fetched. */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    private final Location location;

    private AdRequest(Builder builder) {
        this.location = builder.location;
    }

    @Override
    public String toString() {
        return location == null ? "AdRequest" : "AdRequest at " + location.getLatitude() + "," + location.getLongitude();
    }

    public static final class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
