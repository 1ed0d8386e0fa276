// Stand-in for the Baidu map SDK's LocationListener: the callback the app registers with
// BMapManager.getLocationManager() to receive position fixes.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
