package com.valdanor.groupon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valdanor.groupon.activity.MainActivity;
import com.valdanor.groupon.activity.ProductionIntroActivity;

import org.robolectric.Robolectric;

/** Helpers of tests-b: the app from the launcher, its deal list, a deal page opened from the list. */
abstract class DealFlowCase extends AppTestCase {

	static <T extends Activity> T build(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static MainActivity launch() {
		return build(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.valdanor.groupon", MainActivity.class.getName()));
	}

	static View page(MainActivity main) {
		return ((ViewFlipper) main.findViewById(R.id.fliper)).getCurrentView();
	}

	static void tap(View page, int id) {
		assertTrue(page.findViewById(id).performClick());
	}

	static ListView list(MainActivity main) throws Exception {
		ListView l = page(main).findViewById(android.R.id.list);
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount());
		return l;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ProductionIntroActivity deal(int n) throws Exception {
		ListView l = list(launch());
		l.performItemClick(l.getAdapter().getView(n, null, l), n, n);
		ProductionIntroActivity a = build(ProductionIntroActivity.class, waitForStarted((Activity) l.getContext()));
		waitUntil(() -> text(a, R.id.full_name).length() > 0 && text(a, R.id.address).length() > 0);
		return a;
	}
}
