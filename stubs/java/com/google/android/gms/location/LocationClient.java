/*
 * Stand-in for the Google Play services LocationClient, written for this project.
 * It hands on to the platform LocationManager: connect() reports onConnected on the main thread,
 * getLastLocation() is the newest of the platform's last known locations, and
 * requestLocationUpdates() registers a platform listener on the provider that fits the request's
 * priority and passes its fixes to the given listener.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();
    private LocationManager locationManager;
    private boolean connecting;
    private boolean connected;

    private final Runnable connectTask = new Runnable() {
        public void run() {
            connecting = false;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
            } else {
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        }
    };

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        handler.post(connectTask);
    }

    public void disconnect() {
        handler.removeCallbacks(connectTask);
        connecting = false;
        for (Forwarder forwarder : forwarders.values()) {
            locationManager.removeUpdates(forwarder);
        }
        forwarders.clear();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The newest of the platform's last known locations over the enabled providers, or null. */
    public Location getLastLocation() {
        // Before the first connect the manager is null, so this throws NullPointerException. The
        // real client throws IllegalStateException whenever it is not connected.
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** A new request for a listener replaces its earlier one. */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        removeLocationUpdates(listener);
        String provider = providerFor(request.priority);
        if (provider == null) return;
        Forwarder forwarder = new Forwarder(listener, request);
        forwarders.put(listener, forwarder);
        // Fixes arrive on the main thread whichever thread asked. The real client delivers them on
        // the calling thread's looper.
        locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }

    /**
     * High accuracy prefers GPS, the other priorities the network provider; when the preferred
     * provider is off, any enabled provider serves. Null when none is enabled.
     */
    private String providerFor(int priority) {
        String preferred = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (locationManager.isProviderEnabled(preferred)) return preferred;
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) return provider;
        }
        return null;
    }

    /**
     * Passes platform fixes on, no closer together than the request's fastest interval, and
     * stops after the request's number of updates.
     */
    private final class Forwarder implements android.location.LocationListener {
        private final LocationListener listener;
        private final long fastestInterval;
        private int updatesLeft;
        private long lastDelivered = -1;

        Forwarder(LocationListener listener, LocationRequest request) {
            this.listener = listener;
            this.fastestInterval = request.fastestInterval;
            this.updatesLeft = request.numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            long now = android.os.SystemClock.elapsedRealtime();
            if (lastDelivered >= 0 && now - lastDelivered < fastestInterval) return;
            lastDelivered = now;
            if (--updatesLeft <= 0) {
                removeLocationUpdates(listener);
            }
            listener.onLocationChanged(location);
        }
    }
}
