package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valdanor.groupon.activity.MyTicketsActivity;
import com.valdanor.groupon.models.Ticket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyTicketsTest extends OrderFlow {

	// job 20: tickets by state tab, next page, send a ticket by SMS in each of the three kinds, pull past the last page;
	// a pull after a failed load loads the first page, or asks again for the next one; a new tab pages again
	@Test
	public void ticketsByTabPageAndSms() throws Exception {
		login(EMAIL, PASSWORD);
		int need = 11 - g().getTickets(null, "1", email(), pw()).size() - g().getTickets(null, "2", email(), pw()).size();
		if (need > 0) paid(7, Math.min(need, 8));
		if (need > 8) paid(10, need - 8);
		MyTicketsActivity a = unreachable(() -> build(MyTicketsActivity.class, new Intent(app(), MyTicketsActivity.class)));
		ListView l = a.findViewById(R.id.tickets);
		pull(l);
		waitUntil(() -> rows(l) == 10);
		a.findViewById(R.id.radio_button2).performClick();
		waitUntil(() -> rows(l) == 0);
		a.findViewById(R.id.radio_button3).performClick();
		waitUntil(() -> rows(l) == 10);
		assertEquals("未使用", text(row(l, 0), R.id.ticket_state));
		unreachable(() -> { pull(l); return null; });
		pull(l);
		waitUntil(() -> rows(l) > 10);
		assertEquals(g().getTickets("3", "2", email(), pw()).get(0).getId(), ((Ticket) l.getItemAtPosition(11)).getId());
		String mobile = ((Ticket) l.getItemAtPosition(1)).getMobile();
		for (int kind : new int[] {R.id.send_yards, R.id.send_address, R.id.send_detail}) {
			ShadowToast.reset();
			assertTrue(row(l, 0).findViewById(R.id.send_message).performClick());
			shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(kind).performClick();
			waitForToast("已发送到 " + mobile);
		}
		do {
			ShadowToast.reset();
			pull(l);
			waitUntil(() -> "下拉刷新".equals(tip(l)));
		} while (ShadowToast.getTextOfLatestToast() == null);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.radio_button0).performClick();
		settle();
		int n = rows(l);
		pull(l);
		waitUntil(() -> rows(l) > n);
	}
}
