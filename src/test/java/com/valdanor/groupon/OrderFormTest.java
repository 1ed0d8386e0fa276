/*
 * Fills in OrderDetailsActivity for deal 3 and checks its quantity controls, total price, own and
 * friend tabs, and field checks. It then follows the intent the form starts. The first test is
 * logged in and books twice from one form. The others stay logged out, so a valid form ends at
 * LoginActivity. buy() waits for one given toast, so each failing check must be passed before the
 * next one can be reached.
 */
package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.valdanor.groupon.activity.ChoosePayWayActivity;
import com.valdanor.groupon.activity.LoginActivity;
import com.valdanor.groupon.activity.OrderDetailsActivity;
import com.valdanor.groupon.models.Order;
import com.valdanor.groupon.preferences.Preferences;

import org.junit.Test;

public class OrderFormTest extends OrderFlow {

	/**
	 * Fetches deal 3 from the server each time and builds a new form for it.
	 */
	private OrderDetailsActivity form() throws Exception {
		return build(OrderDetailsActivity.class, new Intent(app(), OrderDetailsActivity.class)
				.putExtra(OrderDetailsActivity.PRO_KEY, deal(3)));
	}

	private void buy(OrderDetailsActivity a, String toast) throws Exception {
		click(a, R.id.sure_buy);
		waitForToast(toast);
	}

	// job 11: quantity within the limit, total, tabs, booking for myself (with the mobile the server knows) and for a friend
	@Test
	public void booksForMyselfAndForAFriend() throws Exception {
		login(EMAIL, PASSWORD);
		OrderDetailsActivity a = form();
		click(a, R.id.add_btn);
		click(a, R.id.add_btn);
		// The quantity stops at 2, the same limit the next test runs into. At 199.0 each that is
		// 398.0, and one sub brings the total back to 199.0.
		assertEquals("2", text(a, R.id.number));
		assertEquals("398.0", text(a, R.id.should_total_price));
		click(a, R.id.sub_btn);
		assertEquals("199.0", text(a, R.id.should_total_price));
		click(a, R.id.add_btn);
		click(a, R.id.for_friend);
		// Each tab hides the other tab's fields.
		assertEquals(View.GONE, a.findViewById(R.id.for_own_rl).getVisibility());
		click(a, R.id.for_own);
		assertEquals(View.GONE, a.findViewById(R.id.for_friend_ll).getVisibility());
		click(a, R.id.sure_buy);
		Intent i = waitForStarted(a);
		Order o = g().checkOrder(email(), pw(), i.getStringExtra("orderId"));
		assertEquals(2L, (long) o.getQuantity());
		assertEquals(398.0, o.getAmount(), 0);
		// Booking for myself uses the mobile the server knows, and that number ends up stored in
		// prefs.
		assertEquals("13800138000", Preferences.getMobile(prefs()));
		ChoosePayWayActivity c = build(ChoosePayWayActivity.class, i);
		assertEquals("蓝港牛排套餐 398.0 13800138000",
				text(c, R.id.pro_name) + " " + text(c, R.id.should_total_price) + " " + text(c, R.id.mobile));
		// Reusing the same form for a friend starts payment with the same order id as before. The
		// friend's details are carried as the phone, yourName and yourAway extras.
		click(a, R.id.for_friend);
		type(a, R.id.friend_mobile, "15912345678");
		type(a, R.id.your_name, "小王");
		type(a, R.id.your_away, "生日快乐");
		click(a, R.id.sure_buy);
		i = waitForStarted(a);
		assertEquals(ChoosePayWayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("15912345678 小王 生日快乐", i.getStringExtra("phone") + " " + i.getStringExtra("yourName") + " "
				+ i.getStringExtra("yourAway"));
		assertEquals(o.getId().toString(), i.getStringExtra("orderId"));
	}

	// rule: own purchase checks quantity and mobile, clamps to the limit (even past a long), then requires a login
	@Test
	public void ownFormChecksThenLogin() throws Exception {
		OrderDetailsActivity a = form();
		// A quantity of 0 is refused before any other check.
		type(a, R.id.number, "0");
		buy(a, "数量不能为空或为0");
		// A number beyond the long range is clamped to the limit of 2 rather than rejected, and so
		// is 9. The total follows the clamped quantity.
		type(a, R.id.number, "99999999999999999999");
		assertEquals("2", text(a, R.id.number));
		type(a, R.id.number, "9");
		assertEquals("2", text(a, R.id.number));
		assertEquals("398.0", text(a, R.id.should_total_price));
		// The mobile field is checked when empty, then with a number the format check refuses,
		// before a valid number reaches the login step.
		buy(a, "手机号不能为空");
		type(a, R.id.mobile, "17012345678");
		buy(a, "手机格式不正确");
		type(a, R.id.mobile, "13912345678");
		click(a, R.id.sure_buy);
		assertEquals(LoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
	}

	// rule: friend purchase checks mobile, name (10) and message (30) lengths, then requires a login
	@Test
	public void friendFormChecksThenLogin() throws Exception {
		OrderDetailsActivity a = form();
		click(a, R.id.for_friend);
		buy(a, "手机号不能为空");
		// Ten digits fail the format check, and eleven pass.
		type(a, R.id.friend_mobile, "1591234567");
		buy(a, "手机格式不正确");
		type(a, R.id.friend_mobile, "15912345678");
		// Eleven characters exceed the name limit of 10, and ten pass. The message works the same
		// way with 31, then 30.
		type(a, R.id.your_name, "一二三四五六七八九十一");
		buy(a, "姓名长度最大为10个字符");
		type(a, R.id.your_name, "一二三四五六七八九十");
		type(a, R.id.your_away, "123456789012345678901234567890x");
		buy(a, "赠言长度最大为30个字符");
		type(a, R.id.your_away, "123456789012345678901234567890");
		click(a, R.id.sure_buy);
		assertEquals(LoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
	}
}
