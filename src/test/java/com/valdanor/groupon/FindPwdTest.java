package com.valdanor.groupon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.valdanor.groupon.activity.FindPwdActivity;
import com.valdanor.groupon.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FindPwdTest extends AppTestCase {

	// Job 16: a registered email gets the server's msg; an unknown one (error reply) the fallback toast
	@Test
	public void findPwdShowsServerMessageOrFallback() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup().get();
		click(login, R.id.findpwd_ll);
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(FindPwdActivity.class.getName(), i.getComponent().getClassName());
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, i).setup().get();
		type(find, R.id.email_et, EMAIL);
		click(find, R.id.send_pwd_btn);
		waitForToast("重设密码的邮件已发送到 " + EMAIL + "，请查收");
		type(find, R.id.email_et, "nobody" + System.nanoTime() + "@example.com");
		click(find, R.id.send_pwd_btn);
		waitForToast("找回失败,请登录网站或联系客服");
		type(find, R.id.email_et, EMAIL);
		click(find, R.id.send_pwd_btn);
		waitForToast("重设密码的邮件已发送到 " + EMAIL + "，请查收");
		// with no network the next request shows why it failed, not the earlier message
		shadowOf(find.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(find, R.id.send_pwd_btn);
		waitForToast("网络连接失败，请检查！");
	}
}
