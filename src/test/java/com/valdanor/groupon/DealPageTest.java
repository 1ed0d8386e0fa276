/*
 * Tests the deal page, its details page and their countdowns, starting from a deal opened in the
 * list through deal(n). left() recomputes the expected countdown from a Production's sale end and
 * server time, so assertions follow the data rather than fixed text. swipe() feeds a horizontal
 * drag to page between deals. details() checks a details intent from its WebView HTML through to
 * the order form it opens. stopped() detects a cancelled Timer by trying to schedule on it.
 */
package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdanor.groupon.activity.OrderDetailsActivity;
import com.valdanor.groupon.activity.OrgLocationActivity;
import com.valdanor.groupon.activity.ProductionDetailsActivity;
import com.valdanor.groupon.activity.ProductionIntroActivity;
import com.valdanor.groupon.models.Production;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class DealPageTest extends DealFlowCase {
	/**
	 * INTRO and PRO are the extra keys that carry the deal to the details and order screens; D1
	 * and D2 are the full names of the first two deals, used to tell which one is showing.
	 */
	static final String INTRO = ProductionIntroActivity.PRO_INTRO_KEY, PRO = ProductionIntroActivity.PRO_KEY,
			D1 = "仅售168元！价值298元的红鼎火锅双人套餐，鸳鸯锅底、精品肥牛", D2 = "仅售198元！价值358元的羊倌火锅四人餐";

	static long epoch(String date) {
		// Dates come as "yyyy-MM-dd HH:mm:ss"; replacing the space with T makes them ISO for
		// LocalDateTime.parse. Both ends of left() use the system zone, so the zone cancels out.
		return LocalDateTime.parse(date.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	static String left(Production in) {
		Duration d = Duration.ofSeconds(epoch(in.getSaleEndDate()) - epoch(in.getServerDate()));
		// The part getters give the remainder within each unit: 93784 seconds become 1天2小时3分4秒.
		return d.toDays() + "天" + d.toHoursPart() + "小时" + d.toMinutesPart() + "分" + d.toSecondsPart() + "秒";
	}

	static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		// The midway move keeps the gesture a continuous drag at y = 300; right-to-left (400 to
		// 100) shows the next deal, left-to-right the previous one.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 300, 0));
	}

	static void shows(ProductionIntroActivity a, String fullName) throws Exception {
		waitUntil(() -> text(a, R.id.full_name).equals(fullName));
	}

	// job 9: deal page from the list: prices, countdown from server time, organization, dial, paging by buttons and fling, menu
	@Test
	public void dealPage() throws Exception {
		ProductionIntroActivity a = deal(1);
		// The page's countdown is read before details open and compared with left() of the deal in
		// the details intent, so both use the same server time.
		String left = text(a, R.id.remaining_time);
		assertEquals("￥168.0", text(a, R.id.current_price));
		assertEquals("298.0", text(a, R.id.original_price));
		assertEquals("1520", text(a, R.id.bought));
		assertEquals("北京市朝阳区三里屯路19号", text(a, R.id.address));
		assertEquals("010-64160001,010-64160002", text(a, R.id.phone));
		assertEquals("10:00-23:00", text(a, R.id.business_time));
		assertEquals("地铁10号线团结湖站\r\n步行约10分钟", text(a, R.id.route));
		click(a, R.id.look_details_btn);
		assertEquals(left((Production) waitForStarted(a).getSerializableExtra(INTRO)), left);

		click(a, R.id.pro_tel_ll);
		Intent dial = waitForStarted(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Only the first of the comma-separated phone numbers is dialled.
		assertEquals("tel:010-64160001", dial.getDataString());

		click(a, R.id.next_pro_btn);
		shows(a, D2);
		waitUntil(() -> text(a, R.id.address).equals("北京市海淀区中关村大街27号"));
		assertEquals("￥198.0", text(a, R.id.current_price));
		click(a, R.id.prev_pro_btn);
		shows(a, D1);
		View scroll = a.findViewById(R.id.production_intro_layout);
		swipe(scroll, 400, 100);
		shows(a, D2);
		swipe(scroll, 100, 400);
		shows(a, D1);

		((TextView) a.findViewById(R.id.address)).setText("");
		// Clearing the address first shows that menu item 1 really reloads the page instead of
		// leaving the old text.
		shadowOf(a).clickMenuItem(1);
		waitUntil(() -> text(a, R.id.address).equals("北京市朝阳区三里屯路19号"));
		shadowOf(a).clickMenuItem(3);
		Intent map = waitForStarted(a);
		assertEquals(OrgLocationActivity.class.getName(), map.getComponent().getClassName());
		// The coordinates travel as degree doubles in the orgLng and orgLat extras; a delta of 0
		// demands exact equality.
		assertEquals(116.455, map.getDoubleExtra("orgLng", 0), 0);
		assertEquals(39.937, map.getDoubleExtra("orgLat", 0), 0);

		// A share target registered for ACTION_SEND with text/plain makes the chooser list exactly
		// one entry.
		ComponentName app = new ComponentName("com.example.notes", "com.example.notes.Share");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		shadowOf(a).clickMenuItem(4);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, share.getListView().getAdapter().getCount());
		shadowOf(share).clickOnItem(0);
		Intent send = waitForStarted(a);
		assertEquals(app, send.getComponent());
		assertEquals("我在团购上看到了这个：" + D1, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	static void details(Intent i) throws Exception {
		assertEquals(ProductionDetailsActivity.class.getName(), i.getComponent().getClassName());
		ProductionDetailsActivity d = build(ProductionDetailsActivity.class, i);
		// Details must show the same remaining time that left() derives from the carried deal.
		assertEquals(left((Production) i.getSerializableExtra(INTRO)), text(d, R.id.remaining_time));
		assertEquals("￥168.0", text(d, R.id.float_current_price));
		WebView w = d.findViewById(R.id.production_details);
		// The HTML arrives later, so the check waits until loadDataWithBaseURL has been called.
		waitUntil(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>双人套餐：鸳鸯锅底1份、精品肥牛2份、时蔬拼盘1份</p><img src=\"https://www.dealsite.example/images/1.png\" />",
				shadowOf(w).getLastLoadDataWithBaseURL().data);
		click(d, R.id.immediate_purchase_btn);
		Intent o = waitForStarted(d);
		assertEquals(OrderDetailsActivity.class.getName(), o.getComponent().getClassName());
		assertEquals(1L, (long) ((Production) o.getSerializableExtra(PRO)).getId());
	}

	// job 10: details from the button and from menu item 2: HTML in the WebView, countdown, buy → order form
	@Test
	public void dealDetails() throws Exception {
		ProductionIntroActivity a = deal(1);
		click(a, R.id.look_details_btn);
		details(waitForStarted(a));
		// Menu item 2 opens the same details screen as the button, so the same checks run again.
		shadowOf(a).clickMenuItem(2);
		details(waitForStarted(a));
	}

	// rule: the seconds left split into days/hours/minutes/seconds; none left → the ended text, purchase disabled
	@Test
	public void countdownSplit() throws Exception {
		ProductionIntroActivity a = deal(1);
		click(a, R.id.look_details_btn);
		Intent i = waitForStarted(a);
		Production in = (Production) i.getSerializableExtra(INTRO);
		// Each case sets the server time against the same sale end. 21:56:55 on the 30th is 93784
		// seconds before 23:59:59 on the 31st, and 23:59:58 is one second before it. Equal or
		// later times leave nothing, which gives the ended text.
		String[][] cases = {{"2099-12-30 21:56:55", "1天2小时3分4秒"}, {"2099-12-31 23:59:58", "0天0小时0分1秒"},
				{"2099-12-31 23:59:59", "活动已经结束"}, {"2100-01-01 00:00:00", "活动已经结束"}};
		for (String[] c : cases) {
			in.setServerDate(c[0]);
			// The changed deal is put back into the same intent and a fresh activity is built, so
			// each case reads its own server time.
			ProductionDetailsActivity d = build(ProductionDetailsActivity.class, i.putExtra(INTRO, in));
			assertEquals(c[1], text(d, R.id.remaining_time));
			// The buy button is enabled exactly when time remains, which is when the text ends in
			// 秒.
			assertEquals(c[1].endsWith("秒"), d.findViewById(R.id.immediate_purchase_btn).isEnabled());
		}
	}

	/** A cancelled Timer refuses new tasks. */
	static boolean stopped(Timer timer) {
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled; on a live
			// timer the empty task runs and does nothing.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	// rule: a refresh stops the countdown it replaces; leaving the deal page or its details stops theirs
	@Test
	public void countdownsStopWithTheirPage() throws Exception {
		ProductionIntroActivity a = deal(1);
		// The countdown timer is taken from the private field before the refresh replaces it.
		Timer first = ReflectionHelpers.getField(a, "timer");
		shadowOf(a).clickMenuItem(1);
		settle();
		assertTrue(stopped(first));
		click(a, R.id.look_details_btn);
		ActivityController<ProductionDetailsActivity> d = Robolectric.buildActivity(ProductionDetailsActivity.class, waitForStarted(a)).setup();
		d.destroy();
		assertTrue(stopped(ReflectionHelpers.getField(d.get(), "timer")));
		// performDestroy is called reflectively to run the deal page's destroy path without an
		// ActivityController for it.
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "performDestroy");
		assertTrue(stopped(ReflectionHelpers.getField(a, "timer")));
	}

	// rule: the ended sale (deal 8): ended text and purchase disabled on the deal page and its details
	@Test
	public void endedSale() throws Exception {
		// Deal 8's sale has ended: both buttons are disabled, and the details reached through menu
		// item 2 show the same state.
		ProductionIntroActivity a = deal(8);
		assertEquals("活动已经结束", text(a, R.id.remaining_time));
		assertFalse(a.findViewById(R.id.immediate_purchase_btn).isEnabled());
		assertFalse(a.findViewById(R.id.look_details_btn).isEnabled());
		shadowOf(a).clickMenuItem(2);
		ProductionDetailsActivity d = build(ProductionDetailsActivity.class, waitForStarted(a));
		assertEquals("活动已经结束", text(d, R.id.remaining_time));
		assertFalse(d.findViewById(R.id.immediate_purchase_btn).isEnabled());
	}
}
