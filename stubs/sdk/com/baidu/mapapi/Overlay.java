// Stand-in for the Baidu map SDK's Overlay: something MapView draws over the map and offers
// taps to.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when this overlay handled the tap; MapView then stops offering it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
