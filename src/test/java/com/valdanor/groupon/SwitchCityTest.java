/*
 * Checks SwitchCityActivity's city list and search box. It first writes a single city into the
 * SQLite cache through CitySiteService, so the first open shows only that city. The menu refresh
 * then replaces it with the server's three cities. Picking from the search dropdown or from the
 * list starts MainActivity with cityName and stores that city in prefs. The second open reads the
 * refreshed cache, which checks is_hot after a round trip through the database.
 */
package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanor.groupon.activity.MainActivity;
import com.valdanor.groupon.activity.SwitchCityActivity;
import com.valdanor.groupon.models.CitySite;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.service.CitySiteService;

import org.junit.Test;

public class SwitchCityTest extends DealFlowCase {

	static SwitchCityActivity open(MainActivity main) throws Exception {
		// Taps the switch-city control on MainActivity's page and builds the activity that tap
		// started.
		tap(page(main), R.id.switch_city);
		return build(SwitchCityActivity.class, waitForStarted(main));
	}

	static String cities(SwitchCityActivity s) {
		ListView l = s.getListView();
		StringBuilder b = new StringBuilder();
		// Joins the names in adapter order, for example 北京上海广州 for three cities. An empty string
		// means there is no adapter or no items yet.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(((CitySite) l.getAdapter().getItem(i)).getName());
		return b.toString();
	}

	// job 7: cities from the SQLite cache, or the server on refresh; search box; pick → MainActivity for that city
	@Test
	public void switchCity() throws Exception {
		CitySiteService css = new CitySiteService(app());
		// The database is opened before saving and closed afterwards.
		css.getWritableDatabase();
		CitySite sz = new CitySite();
		sz.setId(9L);
		sz.setName("深圳");
		Group<CitySite> g = new Group<>();
		g.add(sz);
		css.saveCitys(g);
		css.close();
		MainActivity main = launch();
		list(main);
		SwitchCityActivity s = open(main);
		waitUntil(() -> cities(s).length() > 0);
		assertEquals("深圳", cities(s));
		// Menu item 1 refreshes from the server. Waiting for more than 2 characters tells the
		// three new names apart from the cached 深圳, which is 2 characters.
		shadowOf(s).clickMenuItem(1);
		waitUntil(() -> cities(s).length() > 2);
		assertEquals("北京上海广州", cities(s));

		AutoCompleteTextView search = s.findViewById(R.id.city_search);
		search.requestFocus();
		// Typing 广 must narrow the suggestions to a single entry.
		search.setText("广");
		waitUntil(() -> search.getAdapter().getCount() == 1);
		assertEquals("广州", search.getAdapter().getItem(0));
		search.showDropDown();
		// Idling lays out the dropdown so entry 0 can be selected and then completed.
		idle();
		search.setListSelection(0);
		search.performCompletion();
		Intent i = waitForStarted(s);
		assertEquals("广州", i.getStringExtra("cityName"));
		assertEquals("广州", Preferences.getCityName(prefs()));

		SwitchCityActivity s2 = open(main);
		waitUntil(() -> cities(s2).length() > 0);
		ListView l = s2.getListView();
		// In the order 北京上海广州, item 0 reads as hot and item 2 does not. Id 2 also reads as hot
		// straight from the database.
		assertTrue(((CitySite) l.getAdapter().getItem(0)).getIsHot()); // cached is_hot reads back as stored
		assertFalse(((CitySite) l.getAdapter().getItem(2)).getIsHot());
		css.getReadableDatabase();
		assertTrue(css.find(2L).getIsHot());
		css.close();
		// Position 1 is 上海. Picking it must start MainActivity for 上海, whose list then has 3
		// adapter items, with a deal at position 1.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		i = waitForStarted(s2);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("上海", i.getStringExtra("cityName"));
		assertEquals("上海", Preferences.getCityName(prefs()));
		MainActivity sh = build(MainActivity.class, i);
		ListView deals = list(sh);
		assertEquals("上海", ((TextView) page(sh).findViewById(R.id.current_city)).getText());
		assertEquals("川府火锅双人餐", ((Production) deals.getAdapter().getItem(1)).getName());
		assertEquals(3, deals.getAdapter().getCount());
	}
}
