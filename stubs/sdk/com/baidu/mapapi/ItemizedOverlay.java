// Stand-in for the Baidu map SDK's ItemizedOverlay: an overlay of markers, one per item, that
// turns a tap on a marker into onTap(index).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the bounds so that the drawable's bottom-centre pixel is at (0, 0). */
    protected static Drawable boundCenterBottom(Drawable d) {
        if (d == null) return null;
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        if (w < 0) w = d.getBounds().width();
        if (h < 0) h = d.getBounds().height();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    /** Reads the items through createItem(i) for every i below size(). */
    protected final void populate() {
        items.clear();
        int n = size();
        for (int i = 0; i < n; i++) {
            items.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    public Item getItem(int i) {
        return items.get(i);
    }

    /** The stand-in draws every marker alike, focused or not. */
    public void setFocus(Item item) {
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        if (p == null || mapView == null) return false;
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        Point at = new Point();
        // Last drawn is on top, so it is hit first.
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            if (defaultMarker == null || item.getPoint() == null) continue;
            projection.toPixels(item.getPoint(), at);
            Rect b = defaultMarker.getBounds();
            if (b.contains(tap.x - at.x, tap.y - at.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mapView == null) return; // the stand-in draws no marker shadows
        Projection projection = mapView.getProjection();
        Point at = new Point();
        for (Item item : items) {
            if (defaultMarker == null || item.getPoint() == null) continue;
            projection.toPixels(item.getPoint(), at);
            int save = canvas.save();
            canvas.translate(at.x, at.y);
            defaultMarker.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
