// Stand-in for the Baidu map SDK's location manager (BMapManager.getLocationManager()): hands
// registrations on to Android's LocationManager so the device's fixes reach the map screens.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class MKLocationManager {
    private static final String TAG = "MKLocationManager";

    private final Context context;
    private final Map<LocationListener, List<android.location.LocationListener>> registered =
            new IdentityHashMap<LocationListener, List<android.location.LocationListener>>();

    MKLocationManager(Context context) {
        this.context = context;
    }

    private LocationManager system() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers the listener on every provider the device has (one Android listener per
     * provider, called on the main looper). A listener already registered is re-registered.
     */
    public void requestLocationUpdates(final LocationListener listener) {
        if (listener == null) return;
        removeUpdates(listener);
        LocationManager lm = system();
        if (lm == null) return;
        List<android.location.LocationListener> forwarders =
                new ArrayList<android.location.LocationListener>();
        List<String> providers = lm.getAllProviders();
        if (providers != null) {
            for (String provider : providers) {
                android.location.LocationListener forwarder = new Forwarder(listener);
                try {
                    lm.requestLocationUpdates(provider, 0L, 0f, forwarder, Looper.getMainLooper());
                    forwarders.add(forwarder);
                } catch (SecurityException e) {
                    Log.w(TAG, "no permission for provider " + provider, e);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "provider unavailable: " + provider, e);
                }
            }
        }
        registered.put(listener, forwarders);
    }

    public void removeUpdates(LocationListener listener) {
        if (listener == null) return;
        List<android.location.LocationListener> forwarders = registered.remove(listener);
        if (forwarders == null) return;
        LocationManager lm = system();
        if (lm == null) return;
        for (android.location.LocationListener forwarder : forwarders) {
            lm.removeUpdates(forwarder);
        }
    }

    void removeAllUpdates() {
        for (LocationListener l : new ArrayList<LocationListener>(registered.keySet())) {
            removeUpdates(l);
        }
    }

    private static final class Forwarder implements android.location.LocationListener {
        private final LocationListener target;

        Forwarder(LocationListener target) {
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
