// Stand-in for the Baidu map SDK's MapActivity: the base Activity of screens that host a
// MapView.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    private BMapManager mapManager;

    public boolean initMapActivity(BMapManager manager) {
        this.mapManager = manager;
        return true;
    }

    protected BMapManager getMapManager() {
        return mapManager;
    }

    protected abstract boolean isRouteDisplayed();
}
