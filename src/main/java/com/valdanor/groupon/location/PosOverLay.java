/*
 * Draws one bitmap on a map view so that its bottom centre sits at a fixed GeoPoint, recomputing
 * the pixel position on every draw.
 */
package com.valdanor.groupon.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

/**
 * Draws a marker bitmap on the map with its bottom centre at a point.
 */
public class PosOverLay extends Overlay {

	private GeoPoint geoPoint;
	private Bitmap posBitmap;

	public PosOverLay(GeoPoint geoPoint, Bitmap posBitmap) {
		this.geoPoint = geoPoint;
		this.posBitmap = posBitmap;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Point point = mapView.getProjection().toPixels(geoPoint, new Point());
		// Shifting left by half the width and up by the full height anchors the bottom centre: a
		// 40x60 bitmap at pixel (200, 300) is drawn from (180, 240).
		canvas.drawBitmap(posBitmap, point.x - posBitmap.getWidth() / 2,
				point.y - posBitmap.getHeight(), null);
	}
}
