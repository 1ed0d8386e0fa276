/*
 * Robolectric tests of the account page and login against the stub server. They log in from the
 * standalone account page and check stored preferences and cleared order and ticket tables. They
 * also reject bad login input, and register a new user from the main screen's embedded account
 * page before opening its linked pages and logging out. Results from async requests are awaited by
 * running the main looper.
 */
package com.valdanor.groupon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.valdanor.groupon.activity.AboutJuQiActivity;
import com.valdanor.groupon.activity.ComplainAdviseActivity;
import com.valdanor.groupon.activity.LoginActivity;
import com.valdanor.groupon.activity.MainActivity;
import com.valdanor.groupon.activity.MyJuQiActivity;
import com.valdanor.groupon.activity.RegisterActivity;
import com.valdanor.groupon.db.DBHelper;
import com.valdanor.groupon.models.MyOrder;
import com.valdanor.groupon.service.MyOrderService;
import com.valdanor.groupon.service.TicketService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AccountTest extends AppTestCase {

	/**
	 * Builds the account page on its own, outside the main screen.
	 */
	private static MyJuQiActivity account() {
		return Robolectric.buildActivity(MyJuQiActivity.class, new Intent(app(), MyJuQiActivity.class)).setup().get();
	}

	/**
	 * With no user stored, the logout button opens the login screen. The helper checks the intent
	 * it sent and then builds that activity.
	 */
	private static LoginActivity openLogin(MyJuQiActivity a) {
		click(a, R.id.logout);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	/**
	 * Counts rows through a fresh helper, so the check reads what the services wrote to the
	 * database.
	 */
	private static long rows(String table) {
		SQLiteDatabase db = new DBHelper(app()).getReadableDatabase();
		return DatabaseUtils.queryNumEntries(db, table);
	}

	// Job 14: login from the account page stores the user, clears cached orders/tickets, broadcast redraws the page
	@Test
	public void loginStoresUserClearsCacheAndTellsAccountPage() throws Exception {
		MyOrderService ms = new MyOrderService(app());
		ms.getWritableDatabase();
		TicketService ts = new TicketService(app());
		ts.getWritableDatabase();
		// Two ids go into each table, so a count of 2 before login and 0 after proves the login
		// emptied both tables.
		for (long id = 1; id <= 2; id++) {
			MyOrder o = new MyOrder();
			o.setId(id);
			ms.save(o);
			ts.save(o);
		}
		ms.close();
		ts.close();
		assertEquals(2, rows("t_order"));
		assertEquals(2, rows("t_ticket"));
		MyJuQiActivity page = account();
		assertEquals("您还未登陆", text(page, R.id.nickname));
		LoginActivity login = openLogin(page);
		type(login, R.id.email, EMAIL);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.loginButton);
		// The login request runs in the background. Waiting for the activity to finish runs the
		// main looper until the result has been handled.
		waitUntil(login::isFinishing);
		assertEquals(EMAIL, prefs().getString("email", null));
		// The stored password is this fixed hex string, not the typed text.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", prefs().getString("password", null));
		assertEquals(1L, prefs().getLong("user_id", 0));
		assertEquals(0, rows("t_order"));
		assertEquals(0, rows("t_ticket"));
		// The page was built before login and never rebuilt, so the new nickname and the balance
		// row show it was told of the login.
		assertEquals("测试用户", text(page, R.id.nickname));
		assertEquals(View.VISIBLE, page.findViewById(R.id.account_balance_layout).getVisibility());
	}

	// Login rules: bad email, short password, server error (wrong password) reaching the toast
	@Test
	public void loginRejectsBadInputAndWrongPassword() throws Exception {
		LoginActivity login = openLogin(account());
		type(login, R.id.email, "not-an-email");
		type(login, R.id.password, PASSWORD);
		click(login, R.id.loginButton);
		// These toasts appear right after the click with no waiting, so the checks run before any
		// request is sent.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.email, EMAIL);
		type(login, R.id.password, "12345");
		click(login, R.id.loginButton);
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		// This password passes the length check but is wrong, so the error comes back from the
		// server.
		type(login, R.id.password, "654321");
		click(login, R.id.loginButton);
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		// A failed login stores nothing.
		assertNull(prefs().getString("email", null));
	}

	// Job 17: the main screen's account page shows a user registered from it, with balance; opens about and
	// complain/advise; log out clears prefs
	@Test
	public void accountPageShowsUserOpensPagesAndLogsOut() throws Exception {
		MainActivity main = launch();
		// This toolbar button shows the account page inside the main screen.
		click(main, R.id.toobar_button3);
		ViewFlipper flipper = main.findViewById(R.id.fliper);
		// The embedded activity is reached through the context of a view it inflated.
		MyJuQiActivity page = (MyJuQiActivity) flipper.getCurrentView().findViewById(R.id.nickname).getContext();
		assertEquals("您还未登陆", text(page, R.id.nickname));
		LoginActivity login = openLogin(page);
		click(login, R.id.regButton);
		RegisterActivity reg = build(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		// A nanoTime email keeps each run's registration from colliding with earlier accounts.
		RegisterTest.submit(reg, "账户页新用户", "a" + System.nanoTime() + "@example.com", PASSWORD, PASSWORD);
		waitUntil(reg::isFinishing);
		// Android hands LoginActivity's result to the main screen under the id of the page that asked for it
		ReflectionHelpers.callInstanceMethod(ActivityGroup.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(page, "mEmbeddedID")),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, Activity.RESULT_CANCELED),
				ClassParameter.from(Intent.class, null), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "login finished"));
		// Waits for the page's reload requests to finish and post their results before the page is
		// read.
		settle();
		assertEquals("账户页新用户", text(page, R.id.nickname));
		assertEquals("退出登录", text(page, R.id.logout));
		assertFalse(ShadowToast.showedToast("用户名或密码错误"));
		// A newly registered user's balance shows as "0.0".
		assertEquals("0.0", text(page, R.id.fund_account));
		assertEquals(View.VISIBLE, page.findViewById(R.id.account_balance_layout).getVisibility());
		click(page, R.id.about_juqi);
		Intent about = shadowOf(page).getNextStartedActivity();
		assertEquals(AboutJuQiActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(1, ((ViewGroup) Robolectric.buildActivity(AboutJuQiActivity.class, about).setup().get()
				.findViewById(android.R.id.content)).getChildCount());
		click(page, R.id.message_return);
		assertEquals(ComplainAdviseActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// With a user stored, the same button logs out instead of opening login.
		click(page, R.id.logout);
		assertNull(prefs().getString("email", null));
		assertNull(prefs().getString("nickname", null));
		// The key is checked with contains, because getLong with a default could not tell a
		// removed id from a stored 0.
		assertFalse(prefs().contains("user_id"));
		assertEquals("您还未登陆", text(page, R.id.nickname));
		assertEquals(View.GONE, page.findViewById(R.id.account_balance_layout).getVisibility());
		assertEquals("登陆/注册", text(page, R.id.logout));
	}
}
