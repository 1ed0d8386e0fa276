/*
 * Robolectric tests of app start and the main screen. They cover the first-run defaults and city
 * taken from a faked location, the toolbar moving the page flipper, and the double-press back exit
 * on every page. They also check that java.util.logging records reach Android's log. System.exit
 * is turned into an exception so the test process keeps running.
 */
package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.valdanor.groupon.activity.GrouponApplication;
import com.valdanor.groupon.activity.MainActivity;

import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestCase {

	/**
	 * Replaces Geocoder so any coordinates resolve to a single address whose locality is "上海市".
	 */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("上海市");
			return Collections.singletonList(a);
		}
	}

	@Test // job 1: first run stores the defaults and the city of the last known location, without "市"
	@Config(shadows = ShanghaiGeocoder.class)
	public void firstRunStoresDefaultsAndLocatedCity() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		// Gives the network provider a fresh last known location for the app to look up at start.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// Clearing preferences and the API object makes onCreate take its first-run path.
		prefs().edit().clear().commit();
		app().setGroupon(null);
		app().onCreate();
		// The stored city drops the trailing "市" from the geocoded locality.
		assertEquals("上海", prefs().getString("city_name", null));
		assertEquals("10", prefs().getString("pagesize", null));
		assertEquals("0", prefs().getString("offset", null));
		assertFalse(prefs().getBoolean("is_running", true));
		assertNotNull(app().getGroupon());
	}

	@Test // job 1: the toolbar switches the three pages; orders without a login show the account page and a toast
	public void toolbarSwitchesPages() throws Exception {
		MainActivity main = launch();
		ViewFlipper flipper = main.findViewById(R.id.fliper);
		assertEquals(3, flipper.getChildCount());
		click(main, R.id.toobar_button3);
		assertEquals(1, flipper.getDisplayedChild());
		click(main, R.id.toobar_button0);
		assertEquals(0, flipper.getDisplayedChild());
		// Without a login, the orders button leaves the flipper on the account page (child 1) and
		// shows a toast. After a user is stored, the same button reaches the orders page (child
		// 2).
		click(main, R.id.toobar_button1);
		waitForToast("您还未登陆，请先登陆");
		assertEquals(1, flipper.getDisplayedChild());
		registerNewUser();
		click(main, R.id.toobar_button1);
		assertEquals(2, flipper.getDisplayedChild());
	}

	@Test // job 23: back once warns, back again exits through GrouponApplication.exitApp; on the main screen, the
	// deal list, the map, the account page and the orders page, a press more than 2 s after the warning only warns
	// again, every time
	public void backTwiceExits() throws Exception {
		MainActivity main = launch();
		// Giving the embedded activity its parent lets its button start the map page inside the
		// main screen.
		Activity todays = main.getLocalActivityManager().getActivity(MainActivity.TAB_TODAYS_GROUP);
		shadowOf(todays).setParent(main);
		click(todays, R.id.switch_modeBtn);
		Activity map = main.getLocalActivityManager().getActivity("locallist");
		Activity account = main.getLocalActivityManager().getActivity(MainActivity.TAB_MY_JUQI);
		Activity orders = main.getLocalActivityManager().getActivity(MainActivity.TAB_MY_ORDER);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		SecurityManager old = System.getSecurityManager();
		// exit now throws, so the test survives and can read the status. The empty checkPermission
		// lets every other check pass.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			for (int i = 0; i < 3; i++) {
				// Each press must add exactly one toast. If a press on one page made the next
				// press on another page exit, the exception would end the test.
				for (Activity a : new Activity[] {main, todays, map, account, orders}) {
					int shown = ShadowToast.shownToastCount();
					a.dispatchKeyEvent(back);
					assertEquals(shown + 1, ShadowToast.shownToastCount());
				}
				// Sleeping 2.1 s, past the 2 s window, makes each new round count as a first press
				// again.
				Thread.sleep(2100);
			}
			main.dispatchKeyEvent(back);
			assertEquals("再按一次退出应用程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			try {
				// This second press falls inside the 2 s window, so it exits with status 0.
				main.dispatchKeyEvent(back);
				fail("no exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
		} finally {
			System.setSecurityManager(old);
		}
		// The activity is already finishing when exit is called.
		assertTrue(main.isFinishing());
	}

	@Test // job 25: records on the app's Logger reach Android's log at the matching priority
	public void javaLoggingReachesAndroidLog() {
		System.gc();
		// The handler tags entries with the logger name, so the log is searched under the package
		// name.
		Logger logger = Logger.getLogger(GrouponApplication.PACKAGE_NAME);
		logger.log(Level.SEVERE, "下单失败", new IllegalStateException("库存不足"));
		logger.fine("细节");
		List<LogItem> logs = ShadowLog.getLogsForTag(GrouponApplication.PACKAGE_NAME);
		// Exactly two entries: SEVERE maps to ERROR and carries the exception's trace after a
		// newline, and FINE maps to DEBUG with the bare message.
		assertEquals(2, logs.size());
		assertEquals(Log.ERROR, logs.get(0).type);
		assertTrue(logs.get(0).msg.startsWith("下单失败\njava.lang.IllegalStateException: 库存不足"));
		assertEquals(Log.DEBUG, logs.get(1).type);
		assertEquals("细节", logs.get(1).msg);
	}
}
