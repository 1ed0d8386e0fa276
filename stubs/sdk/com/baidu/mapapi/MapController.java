// Stand-in for the Baidu map SDK's MapController: holds the MapView's centre and zoom level.
package com.baidu.mapapi;

public class MapController {
    public static final int MIN_ZOOM = 3;
    public static final int MAX_ZOOM = 18;

    private final MapView mapView;
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 12;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        if (point == null) return;
        center = point;
        mapView.onMapMoved();
    }

    /** Clamps to MIN_ZOOM..MAX_ZOOM and returns the zoom level now in use. */
    public int setZoom(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        mapView.onMapMoved();
        return zoom;
    }

    /** No animation in the stand-in: the map jumps to the point. */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    GeoPoint getCenter() {
        return center;
    }

    int getZoom() {
        return zoom;
    }
}
