package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.valdanor.groupon.activity.MainActivity;
import com.valdanor.groupon.activity.OrgLocationActivity;
import com.valdanor.groupon.activity.ProductionIntroActivity;
import com.valdanor.groupon.models.Production;

import org.junit.Test;

public class DealMapTest extends DealFlowCase {

	/** Taps the marker as a finger would, checks the popup's name, and opens the deal page from it. */
	private static Production tapMarker(MainActivity main, MapView mv, GeoPoint at, String name) throws Exception {
		Point p = mv.getProjection().toPixels(at, null);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
		TextView pop = mv.findViewById(R.id.showText);
		assertEquals(View.VISIBLE, ((View) pop.getParent()).getVisibility());
		assertEquals(name, pop.getText().toString());
		pop.performClick();
		Intent i = waitForStarted(main);
		assertEquals(ProductionIntroActivity.class.getName(), i.getComponent().getClassName());
		return (Production) i.getSerializableExtra(ProductionIntroActivity.PRO_KEY);
	}

	/** A GPS fix at (lat, 116.25), delivered on the main looper. */
	private static void fix(LocationManager lm, double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(116.25);
		shadowOf(lm).simulateLocation(fix);
		idle();
	}

	// job 21: deals on the map: a marker at each deal's own point, tap → popup with its name → tap → its deal page;
	// one position marker, at the latest location fix; back to the list
	// (setParent: Robolectric's getParent() ignores LocalActivityManager's)
	@Test
	public void dealsOnMap() throws Exception {
		MainActivity main = launch();
		shadowOf((Activity) list(main).getContext()).setParent(main);
		tap(page(main), R.id.switch_modeBtn);
		idle();
		MapView mv = page(main).findViewById(R.id.mv);
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mv.getOverlays().get(0);
		assertEquals(10, markers.size());
		GeoPoint sanlitun = new GeoPoint(39937000, 116455000), haidian = new GeoPoint(39981000, 116317000);
		assertEquals(sanlitun, markers.getItem(0).getPoint());
		assertEquals(haidian, markers.getItem(7).getPoint());
		assertEquals(1L, (long) tapMarker(main, mv, sanlitun, "红鼎火锅双人套餐").getId());
		assertEquals(8L, (long) tapMarker(main, mv, haidian, "光影影院3D双人票").getId());
		LocationManager lm = (LocationManager) mv.getContext().getSystemService(Context.LOCATION_SERVICE);
		for (double lat : new double[] {40.0, 40.5}) {
			fix(lm, lat);
		}
		assertEquals(2, mv.getOverlays().size());
		assertEquals(new GeoPoint(40500000, 116250000), mv.getMapCenter());

		shadowOf(main.getLocalActivityManager().getActivity("locallist")).setParent(main);
		tap(page(main), R.id.list_back);
		idle();
		ListView l = page(main).findViewById(android.R.id.list);
		assertEquals(11, l.getAdapter().getCount());
	}

	// job 22: the organization's map centred on its coordinates, following location fixes
	@Test
	public void orgOnMap() throws Exception {
		ProductionIntroActivity a = deal(1);
		shadowOf(a).clickMenuItem(3);
		OrgLocationActivity o = build(OrgLocationActivity.class, waitForStarted(a));
		MapView mv = o.findViewById(R.id.mv);
		assertEquals(new GeoPoint(39937000, 116455000), mv.getMapCenter());
		LocationManager lm = (LocationManager) o.getSystemService(Context.LOCATION_SERVICE);
		for (double lat : new double[] {40.0, 40.5}) {
			fix(lm, lat);
			assertEquals(new GeoPoint((int) (lat * 1e6), 116250000), mv.getMapCenter());
			assertEquals(1, mv.getOverlays().size());
		}
	}
}
