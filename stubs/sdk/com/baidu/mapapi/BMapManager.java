// Stand-in for the Baidu map SDK's BMapManager: the map engine handle the map screens create,
// init with a key, start/stop with the activity and ask for the location manager.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final Context context;
    private MKLocationManager locationManager;

    public BMapManager(Context context) {
        this.context = context;
    }

    /**
     * The key is a licence check done by Baidu's own service. This stand-in cannot verify any
     * key, so it always reports that the key was not accepted.
     */
    public boolean init(String key, MKGeneralListener listener) {
        return false;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    /** Stops the manager and unregisters every location listener still registered. */
    public void destroy() {
        if (locationManager != null) {
            locationManager.removeAllUpdates();
        }
    }

    public MKLocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = new MKLocationManager(context);
        }
        return locationManager;
    }
}
