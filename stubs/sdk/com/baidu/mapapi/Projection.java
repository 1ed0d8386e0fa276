// Stand-in for the Baidu map SDK's Projection: converts between map points and MapView pixels.
// The stand-in uses a plain linear mapping around the map's centre (the view's centre):
// 256 * 2^zoom pixels span 360 degrees, on both axes; latitude grows upwards.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /** Pixels per micro-degree at the map's current zoom. */
    double scale() {
        return 256.0 * (1L << mapView.getZoomLevel()) / 360000000.0;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) out = new Point();
        GeoPoint c = mapView.getMapCenter();
        double s = scale();
        double cx = mapView.getWidth() / 2.0;
        double cy = mapView.getHeight() / 2.0;
        out.x = (int) Math.round(cx + (in.getLongitudeE6() - (double) c.getLongitudeE6()) * s);
        out.y = (int) Math.round(cy - (in.getLatitudeE6() - (double) c.getLatitudeE6()) * s);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint c = mapView.getMapCenter();
        double s = scale();
        double cx = mapView.getWidth() / 2.0;
        double cy = mapView.getHeight() / 2.0;
        long lat = Math.round(c.getLatitudeE6() + (cy - y) / s);
        long lng = Math.round(c.getLongitudeE6() + (x - cx) / s);
        return new GeoPoint((int) lat, (int) lng);
    }
}
