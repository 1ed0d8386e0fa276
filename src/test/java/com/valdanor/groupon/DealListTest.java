/*
 * Checks the today's-deals list against the test server and the SQLite cache. open() launches the
 * app, takes the first flipper page's RefreshListView and its TodaysGroupActivity, then settles.
 * names() reads deal names after the header rows. Filters and sorting go through choose(), which
 * clicks an opener and then pick()s a row from the newest popup's list. seed() writes products
 * straight into the cache and stamps today as the run date, so a later open() reads the cache
 * instead of the server.
 */
package com.valdanor.groupon;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valdanor.groupon.activity.TodaysGroupActivity;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.service.ProductionService;
import com.valdanor.groupon.ui.RefreshListView;
import com.valdanor.groupon.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DealListTest extends AppTestCase {
	/**
	 * The first page's ten names, in default order, for tests that store no city.
	 */
	private static final List<String> BEIJING = asList("红鼎火锅双人套餐", "羊倌火锅四人餐", "蓝港牛排套餐", "小意披萨双人餐",
			"星光KTV欢唱3小时", "麦乐迪KTV小包", "国贸影城2D电影票", "光影影院3D双人票", "老北京涮肉双人餐", "西堤牛排单人套餐");
	private RefreshListView list;
	private TodaysGroupActivity todays;

	private void open() throws Exception {
		list = ((ViewFlipper) launch().findViewById(R.id.fliper)).getChildAt(0).findViewById(android.R.id.list);
		todays = (TodaysGroupActivity) list.getContext();
		settle();
	}

	private List<String> names() {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Starting at the header count skips the header rows, and a missing adapter simply gives
		// an empty list.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount(); i++) {
			out.add(((Production) a.getItem(i)).getName());
		}
		return out;
	}

	private static String texts(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Every id's text is followed by '|', so the result ends with a separator, as in
			// name|price|…|area|.
			s.append(((TextView) v.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	private static void seed(int n, String prefix) {
		Group<Production> g = new Group<>();
		for (int i = 1; i <= n; i++) {
			Production p = new Production();
			// With n = 2 and prefix p, the rows get ids 901 and 902 and the names p1 and p2.
			p.setId(900L + i);
			p.setName(prefix + i);
			g.add(p);
		}
		ProductionService ps = new ProductionService(app());
		ps.getWritableDatabase();
		ps.saveProductions(g);
		ps.close();
		// Today's run date marks the seeded cache as current, which is what lets the cache test
		// see these rows instead of the server's.
		Preferences.storeRunDate(prefs().edit(), DateUtils.getNow("yyyy-MM-dd"));
	}

	private void pick(int listId, int row) throws Exception {
		// Only the most recently shown popup is searched, so each pick must follow the click that
		// opened it.
		ListView pop = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(listId);
		pop.getAdapter().getView(row, null, pop).performClick();
		settle();
	}

	private void choose(int opener, int listId, int row) throws Exception {
		todays.findViewById(opener).performClick();
		settle();
		pick(listId, row);
	}

	private void pull() throws Exception {
		pull(list);
		// The header must show the loading text right after the pull and return to the idle text
		// once the load ends; settle() runs after that.
		assertEquals("正在加载...", tip(list));
		waitUntil(() -> "下拉刷新".equals(tip(list)));
		settle();
	}

	@Test // job 2: the current city's deals from the server, shown in rows and kept in SQLite
	public void listShowsCityDealsAndCachesThem() throws Exception {
		Preferences.storeCitySite(prefs().edit(), "上海");
		open();
		assertEquals("上海", ((TextView) todays.findViewById(R.id.current_city)).getText());
		assertEquals(asList("川府火锅双人餐", "星河影城电影票"), names());
		int[] ids = {R.id.pro_name, R.id.current_price, R.id.original_price, R.id.discount, R.id.bought, R.id.prod_area};
		// Position 1 is the first deal because position 0 is the header. The discounts match
		// current / original × 10 rounded to one decimal: 99 / 200 × 10 = 4.95, shown as 5.0; 40 /
		// 90 × 10 ≈ 4.44, shown as 4.4.
		assertEquals("川府火锅双人餐|￥99.0|￥200.0|5.0折|300|徐家汇|", texts(list.getAdapter().getView(1, null, list), ids));
		assertEquals("星河影城电影票|￥40.0|￥90.0|4.4折|700|陆家嘴|", texts(list.getAdapter().getView(2, null, list), ids));
		ProductionService ps = new ProductionService(app());
		ps.getReadableDatabase();
		// Reading the cache right after the list loads shows the server's rows were written,
		// trading area included.
		Group<Production> cached = ps.getProductions("1", "10", null, null, null, null);
		ps.close();
		assertEquals(2, cached.size());
		assertEquals("星河影城电影票", cached.get(1).getName());
		assertEquals("陆家嘴", cached.get(1).getTradingArea());
	}

	@Test // job 3: pulling the list loads the next page from the server; on the last page a pull shows "没有更多数据"
	public void pullLoadsNextPageUntilLast() throws Exception {
		open();
		assertEquals(BEIJING, names());
		pull();
		// The first page holds ten deals and the next one three more, so one pull gives 13 names
		// and index 12 is the last.
		assertEquals(13, names().size());
		assertEquals("五道口汉堡双人餐", names().get(12));
		pull();
		// A pull past the last page only toasts and leaves the 13 rows as they were.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(13, names().size());
	}

	@Test // job 3: a pull that fails leaves the header ready and the page number as it was; the next pull loads that page
	public void failedPullKeepsThePage() throws Exception {
		open();
		// The pull runs while the server cannot be reached. The next pull still yields 13 rows, so
		// the failed pull did not advance the page number.
		unreachable(() -> {
			pull();
			return null;
		});
		pull();
		assertEquals(13, names().size());
	}

	@Test // job 4: the order popup sorts by price, popularity, discount and back to the default
	public void sortReordersTheList() throws Exception {
		open();
		assertEquals(BEIJING, names());
		pull();
		assertEquals(13, names().size());
		// Row 2 sets the price order and its label becomes the order text. Rows 1, 3 and 0 then
		// give popularity, discount and the default order, each checked by the first three names.
		choose(R.id.show_order, R.id.show_list_right, 2);
		assertEquals(asList("国贸影城2D电影票", "光影影院3D双人票", "小意披萨双人餐"), names().subList(0, 3));
		assertEquals("价格排序", ((TextView) todays.findViewById(R.id.order_text)).getText());
		choose(R.id.show_order, R.id.show_list_right, 1);
		assertEquals(asList("国贸影城2D电影票", "星光KTV欢唱3小时", "小意披萨双人餐"), names().subList(0, 3));
		choose(R.id.show_order, R.id.show_list_right, 3);
		assertEquals(asList("星光KTV欢唱3小时", "麦乐迪KTV小包", "光影影院3D双人票"), names().subList(0, 3));
		choose(R.id.show_order, R.id.show_list_right, 0);
		// The default order brings back exactly the first page's ten names, dropping the three
		// rows the earlier pull added.
		assertEquals(BEIJING, names());
	}

	@Test // job 5: category, then sub-category, from the server and then from the SQLite cache
	public void categoryFilter() throws Exception {
		open();
		// A left-hand row fills the right-hand list with its sub-items; pick() then chooses one
		// from the same popup without reopening it.
		choose(R.id.show_cate, R.id.show_list_left, 1);
		pick(R.id.show_list_right, 2);
		assertEquals(asList("蓝港牛排套餐", "小意披萨双人餐", "西堤牛排单人套餐", "五道口汉堡双人餐"), names());
		assertEquals("西餐", ((TextView) todays.findViewById(R.id.cate_text)).getText());
		choose(R.id.show_cate, R.id.show_list_left, 2);
		pick(R.id.show_list_right, 0);
		assertEquals(asList("星光KTV欢唱3小时", "麦乐迪KTV小包", "国贸影城2D电影票", "光影影院3D双人票", "钱柜KTV欢唱4小时",
				"三里屯影院双人票"), names());
		ProductionService ps = new ProductionService(app()); // the cache answers the top category by its sub-categories' ids
		ps.getReadableDatabase();
		List<String> cached = new ArrayList<>();
		for (Production p : ps.getProductions("1", "4", "2", "1", null, null)) cached.add(p.getName());
		ps.close();
		assertEquals(asList("星光KTV欢唱3小时", "麦乐迪KTV小包", "国贸影城2D电影票", "光影影院3D双人票"), cached);
	}

	@Test // job 6: area, then sub-area, from the server and then from the SQLite cache
	public void areaFilter() throws Exception {
		open();
		// Area filtering follows the same left-then-right popup flow as categories.
		choose(R.id.show_area, R.id.show_list_left, 1);
		pick(R.id.show_list_right, 2);
		assertEquals(asList("蓝港牛排套餐", "国贸影城2D电影票", "老北京涮肉双人餐"), names());
		assertEquals("国贸", ((TextView) todays.findViewById(R.id.area_text)).getText());
		choose(R.id.show_area, R.id.show_list_left, 2);
		pick(R.id.show_list_right, 0);
		assertEquals(asList("羊倌火锅四人餐", "小意披萨双人餐", "麦乐迪KTV小包", "光影影院3D双人票", "钱柜KTV欢唱4小时",
				"五道口汉堡双人餐"), names());
	}

	@Test // rule: the cached list is used on the same day, refetched on the menu's refresh and on a new day
	public void cacheSameDayRefetchOnRefreshOrNewDay() throws Exception {
		seed(2, "缓存");
		open();
		// The seeded rows appear because seed() stamped today as the run date.
		assertEquals(asList("缓存1", "缓存2"), names());
		// Menu item 1 refreshes, replacing the cached rows with the server's first page.
		shadowOf(todays).clickMenuItem(1);
		settle();
		assertEquals(BEIJING, names());
		// An old run date makes the next open() refetch and store today's date again.
		Preferences.storeRunDate(prefs().edit(), "2000-01-01");
		open();
		assertEquals(BEIJING, names());
		assertEquals(DateUtils.getNow("yyyy-MM-dd"), Preferences.getRunDate(prefs()));
	}

	@Test // rule: an unreachable server reaches the list screen as NotificationsUtil's toast
	public void unreachableServerShowsToast() throws Exception {
		// Nothing is expected to accept connections on port 1 of the loopback address, so the
		// first load fails.
		app().setGroupon(new Groupon(Groupon.createHttpApi("127.0.0.1:1", "1", false)));
		open();
		assertEquals("加载失败，请刷新再试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, names().size());
	}
}
