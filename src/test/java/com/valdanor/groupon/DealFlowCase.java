/*
 * Shared helpers for tests that start at the launcher and go on to a deal. page() reads the page
 * the main activity's ViewFlipper is showing. list() waits on that page's ListView until it holds
 * rows beyond its headers. deal(n) clicks row n, builds the ProductionIntroActivity it started,
 * and returns once its name and address are filled.
 */
package com.valdanor.groupon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.valdanor.groupon.activity.MainActivity;
import com.valdanor.groupon.activity.ProductionIntroActivity;


/** Helpers: the app from the launcher, its deal list, a deal page opened from the list. */
abstract class DealFlowCase extends AppTestCase {

	static View page(MainActivity main) {
		return ((ViewFlipper) main.findViewById(R.id.fliper)).getCurrentView();
	}

	static void tap(View page, int id) {
		assertTrue(page.findViewById(id).performClick());
	}

	static ListView list(MainActivity main) throws Exception {
		ListView l = page(main).findViewById(android.R.id.list);
		// Comparing the count with the header count means a list holding only its header still
		// counts as not loaded.
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount());
		return l;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ProductionIntroActivity deal(int n) throws Exception {
		ListView l = list(launch());
		// Position n counts header rows, so deal(1) is the first deal when the list has one
		// header.
		l.performItemClick(l.getAdapter().getView(n, null, l), n, n);
		// The started intent is read from the list's own activity, which is where the row click
		// happens.
		ProductionIntroActivity a = build(ProductionIntroActivity.class, waitForStarted((Activity) l.getContext()));
		waitUntil(() -> text(a, R.id.full_name).length() > 0 && text(a, R.id.address).length() > 0);
		return a;
	}
}
