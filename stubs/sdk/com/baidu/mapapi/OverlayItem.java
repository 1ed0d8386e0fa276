// Stand-in for the Baidu map SDK's OverlayItem: one marker of an ItemizedOverlay.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The item's own marker (bounds relative to the item's point), or null for the default. */
    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
