/*
 * Drives MyOrdersActivity under Robolectric against the server reached through g(), after seeding
 * orders for the user. It then checks the list's state tabs, paging, pay button and cancel button.
 * Rows are counted with OrderFlow.rows, which leaves out header views. Each step waits until the
 * expected count, tip or toast appears.
 */
package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valdanor.groupon.activity.ChoosePayWayActivity;
import com.valdanor.groupon.activity.MyOrdersActivity;
import com.valdanor.groupon.models.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyOrdersTest extends OrderFlow {

	/**
	 * Sends the orders broadcast, then waits until the list shows exactly rows items after the
	 * headers. The value passed must match what the current tab can hold, or the wait never ends.
	 */
	private ListView orders(MyOrdersActivity a, int rows) throws Exception {
		app().sendBroadcast(new Intent("com.valdanor.orders"));
		ListView l = a.findViewById(R.id.orders);
		waitUntil(() -> rows(l) == rows);
		return l;
	}

	private void tab(MyOrdersActivity a, int id, ListView l, int rows) throws Exception {
		a.findViewById(id).performClick();
		waitUntil(() -> rows(l) == rows);
	}

	// job 19: orders by state tab, pay an unpaid one, next page until the last (the list can be pulled again), cancel;
	// a pull after a failed load loads the first page, or asks again for the next one
	@Test
	public void ordersByTabPayPageAndCancel() throws Exception {
		registerNewUser();
		// Thirteen orders are made, and first is cancelled below. That leaves twelve unpaid:
		// eleven of deal 4 plus last. So the unpaid tab shows 10 rows, then 12 after one more
		// page, and the third tab shows only the cancelled order.
		Order first = book(7, 1);
		for (int i = 0; i < 11; i++) book(4, 1);
		Order last = book(7, 3);
		g().cancelOrder(email(), pw(), first.getId().toString());
		MyOrdersActivity a = build(MyOrdersActivity.class, new Intent(app(), MyOrdersActivity.class));
		// The load attempted inside unreachable is the failed one, so the pull that follows has to
		// bring in the first page of 10.
		unreachable(() -> { app().sendBroadcast(new Intent("com.valdanor.orders")); return null; });
		ListView l = a.findViewById(R.id.orders);
		pull(l);
		waitUntil(() -> rows(l) == 10);
		tab(a, R.id.radio_button3, l, 1);
		assertEquals("其他", text(row(l, 0), R.id.ticket_state));
		assertEquals(View.GONE, row(l, 0).findViewById(R.id.to_pay).getVisibility());
		tab(a, R.id.radio_button1, l, 10);
		View top = row(l, 0);
		assertEquals("国贸影城2D电影票 未支付", text(top, R.id.ticket_title) + " " + text(top, R.id.ticket_state));
		top.findViewById(R.id.to_pay).performClick();
		Intent i = waitForStarted(a);
		assertEquals(ChoosePayWayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(last.getId().toString(), i.getStringExtra("orderId"));
		// 105.0 is the total for last, which is three of deal 7. PayTest shows two of deal 7 as
		// 70.0, so each costs 35.0.
		assertEquals("105.0", text(build(ChoosePayWayActivity.class, i), R.id.should_total_price));
		// A next-page pull inside unreachable fails, so the next pull must request that page
		// again, taking the unpaid tab from 10 rows to 12.
		unreachable(() -> { pull(l); return null; });
		pull(l);
		waitUntil(() -> rows(l) == 12);
		assertEquals("小意披萨双人餐", text(row(l, 11), R.id.ticket_title));
		pull(l);
		waitForToast("没有更多数据");
		waitUntil(() -> "下拉刷新".equals(tip(l)));
		ShadowToast.reset();
		// After the toasts are reset, a further pull at the end shows the loading tip at once and
		// toasts no more data again.
		pull(l);
		assertEquals("正在加载...", tip(l));
		waitForToast("没有更多数据");
		// top is still the view built for last before paging, so its cancel button acts on that
		// order.
		top.findViewById(R.id.to_del).performClick();
		waitForToast("订单 " + last.getNo() + " 已取消");
		assertEquals("1", g().checkOrder(email(), pw(), last.getId().toString()).getState());
	}

	// rule: a paid order cannot be cancelled
	@Test
	public void cancelOfPaidOrderRefused() throws Exception {
		login(EMAIL, PASSWORD);
		// One paid order of deal 10 becomes the top row. The expected count is the size of the
		// server's order list, capped at 10 for the single page loaded.
		Order o = paid(10, 1);
		MyOrdersActivity a = build(MyOrdersActivity.class, new Intent(app(), MyOrdersActivity.class));
		ListView l = orders(a, Math.min(10, g().getOrders(null, "1", email(), pw()).size()));
		View top = row(l, 0);
		assertEquals("支付成功", text(top, R.id.ticket_state));
		top.findViewById(R.id.to_del).performClick();
		waitForToast("取消订单失败,请登录网站或联系客服");
		assertEquals("4", g().checkOrder(email(), pw(), o.getId().toString()).getState());
	}
}
