/*
 * Launches MainActivity from the launcher intent against DealServer and prints the city and the
 * text of each deal row on the first flipper page. It idles the main looper until the list holds
 * more than its header views, or until 20 seconds pass. It then walks each row's view tree for
 * visible text. Nothing is asserted, so only an exception fails the test.
 */
package com.valdanor.groupon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valdanor.groupon.activity.MainActivity;
import com.valdanor.groupon.stub.DealServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): MainActivity from the launcher intent under Robolectric, against the
 * stub server, printing what the first screen shows. Run alone with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		DealServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.valdanor.groupon", MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		View page = ((ViewFlipper) main.findViewById(R.id.fliper)).getChildAt(0);
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// Idling the main looper delivers posted work, and the 20 ms sleep gives time to work off
		// that thread. On timeout the loop simply ends and prints whatever rows exist.
		long deadline = System.currentTimeMillis() + 20000;
		while ((list.getAdapter() == null || list.getAdapter().getCount() <= list.getHeaderViewsCount())
				&& System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("City: " + ((TextView) page.findViewById(R.id.current_city)).getText());
		ListAdapter adapter = list.getAdapter();
		// Starting at the header count skips the headers, and the null check covers a list that
		// never got an adapter.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(adapter.getView(i, null, list), row);
			System.out.println(row.toString().trim());
		}
	}

	/**
	 * Walks the tree depth-first and appends each visible TextView's text plus two spaces.
	 * Visibility is tested only on TextViews, so children of a hidden ViewGroup are still walked.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.append(((TextView) view).getText()).append("  ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
