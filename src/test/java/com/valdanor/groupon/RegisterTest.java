/*
 * Exercises registration through the real screens. openRegister starts from LoginActivity, clicks
 * its register button and builds the RegisterActivity that was launched. submit sets all four
 * fields each time, then clicks register. The first test checks prefs and logs in again against
 * the server. The second walks the form checks in order and ends with a refusal from the server.
 */
package com.valdanor.groupon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.valdanor.groupon.activity.LoginActivity;
import com.valdanor.groupon.activity.RegisterActivity;
import com.valdanor.groupon.models.User;
import com.valdanor.groupon.utils.Md5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestCase {

	private static RegisterActivity openRegister() {
		// setup() brings the activity up. The next started intent must target RegisterActivity, or
		// the helper fails.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup().get();
		click(login, R.id.regButton);
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
	}

	static void submit(RegisterActivity a, String nick, String email, String pw, String confirm) {
		type(a, R.id.nickname, nick);
		type(a, R.id.email, email);
		type(a, R.id.password, pw);
		type(a, R.id.confirmPassword, confirm);
		click(a, R.id.registerButton);
	}

	// Job 15: register through the form; the user is created on the server and stored in prefs
	@Test
	public void registerCreatesAndStoresUser() throws Exception {
		// An address built from nanoTime differs on each run, so the server never treats it as
		// taken.
		String email = "r" + System.nanoTime() + "@example.com";
		RegisterActivity reg = openRegister();
		submit(reg, "新来的用户", email, "abcdef", "abcdef");
		// A successful registration finishes the activity, so this waits for the server's answer.
		waitUntil(reg::isFinishing);
		assertEquals(app().getString(R.string.login_welcome_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(email, prefs().getString("email", null));
		assertEquals("新来的用户", prefs().getString("nickname", null));
		// A new user has an empty server mobile and a balance of "0.0".
		assertEquals("", prefs().getString("server_mobile", null));
		assertEquals("0.0", prefs().getString("fund_account", null));
		// Logging in with the MD5 of the password must return the user id stored in prefs, with
		// city 北京.
		User u = app().getGroupon().login(email, Md5Util.encode("abcdef"));
		assertEquals(prefs().getLong("user_id", 0), (long) u.getId());
		assertEquals("北京", u.getCityName());
	}

	// Register rules: nickname length, bad email, short password, passwords differ, email already taken
	@Test
	public void registerRejectsBadInputAndTakenEmail() throws Exception {
		RegisterActivity reg = openRegister();
		// Each submit fixes the previous fault and brings in one new one, so each toast comes from
		// one check. In order: a 3-character nickname, an email with no dot after @, a 5-character
		// password, then two passwords that differ.
		submit(reg, "abc", "a@example.com", "abcdef", "abcdef");
		assertEquals("请输入4-16个字符", ShadowToast.getTextOfLatestToast());
		submit(reg, "abcd", "a@example", "abcdef", "abcdef");
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		submit(reg, "abcd", "a@example.com", "abcde", "abcde");
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		submit(reg, "abcd", "a@example.com", "abcdef", "abcdeg");
		assertEquals("两次密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		// A mismatch clears both password fields.
		assertEquals("", ((EditText) reg.findViewById(R.id.password)).getText().toString());
		assertEquals("", ((EditText) reg.findViewById(R.id.confirmPassword)).getText().toString());
		// A 16-character nickname passes. EMAIL already exists, so only the server refuses it; the
		// screen stays open and prefs get no email.
		submit(reg, "abcdefghijklmnop", EMAIL, "abcdef", "abcdef");
		waitForToast("该邮箱已被注册");
		assertFalse(reg.isFinishing());
		assertNull(prefs().getString("email", null));
	}
}
