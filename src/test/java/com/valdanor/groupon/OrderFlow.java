/*
 * Holds the helpers shared by the order tests. Every server call goes through g() with the email
 * and password stored in prefs, so a test must log in or register before it books or pays. The
 * list helpers count and build rows after any header views.
 */
package com.valdanor.groupon;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanor.groupon.activity.ChoosePayWayActivity;
import com.valdanor.groupon.activity.OrderDetailsActivity;
import com.valdanor.groupon.models.Order;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.preferences.Preferences;


abstract class OrderFlow extends AppTestCase {

	static Groupon g() {
		return app().getGroupon();
	}

	static String email() {
		return Preferences.getEmail(prefs());
	}

	static String pw() {
		return Preferences.getPassword(prefs());
	}

	static Production deal(long id) throws Exception {
		return g().getProduction("" + id);
	}

	static Order book(long deal, int qty) throws Exception {
		// Books qty units of the deal in city 北京, with the four trailing arguments null.
		return g().bookOrder(email(), pw(), "北京", "" + deal, "0", "" + qty, null, null, null, null);
	}

	static Order paid(long deal, int qty) throws Exception {
		// Books a new order, then pays for it at once through juqiTrade, and returns the paid
		// Order.
		return g().juqiTrade(email(), pw(), book(deal, qty).getId().toString());
	}

	static double balance() throws Exception {
		return g().myAccountInfo(email(), pw()).getFundAccount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ChoosePayWayActivity choosePay(Order o, long deal, String balance) throws Exception {
		Intent i = new Intent(app(), ChoosePayWayActivity.class).putExtra(OrderDetailsActivity.PRO_KEY, deal(deal))
				.putExtra("orderId", o.getId().toString()).putExtra("buyNumber", o.getQuantity()).putExtra("phone", "13800138000");
		ChoosePayWayActivity c = build(ChoosePayWayActivity.class, i);
		// Waits until the screen shows balance exactly as text, so callers pass it in that form,
		// for example "0.0" for a new user.
		waitUntil(() -> balance.equals(text(c, R.id.fund_account)));
		return c;
	}

	static int rows(ListView l) {
		// Returns -1 when no adapter is set yet, so a wait for 0 rows can't pass too early.
		// Otherwise 12 items under 1 header count as 11.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount();
	}

	static View row(ListView l, int i) {
		// i counts from the first row after the headers. Each call builds a new view, because no
		// convertView is passed.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}
}
