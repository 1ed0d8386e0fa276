/*
 * Drives the complain/advise screen under Robolectric. One test registers a new user and expects
 * the server's success toast and the screen to finish. The other walks the input checks in order:
 * blank input, then too long, then not logged in. Each test builds its own activity through
 * open().
 */
package com.valdanor.groupon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valdanor.groupon.activity.ComplainAdviseActivity;
import com.valdanor.groupon.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ComplainAdviseTest extends AppTestCase {

	/**
	 * setup() takes the activity through create, start and resume, so the questions field and the
	 * submit button can be typed into and clicked at once.
	 */
	private static ComplainAdviseActivity open() {
		return Robolectric.buildActivity(ComplainAdviseActivity.class, new Intent(app(), ComplainAdviseActivity.class)).setup().get();
	}

	// Job 18: a logged-in user's advice is saved and the server's Response message is shown
	@Test
	public void adviceSavedShowsServerMessage() throws Exception {
		registerNewUser();
		ComplainAdviseActivity a = open();
		type(a, R.id.questions, "希望增加更多电影团购");
		click(a, R.id.submit);
		waitForToast("提交成功，感谢您的宝贵意见！");
		assertTrue(a.isFinishing());
	}

	// Complain/advise rules: empty, over 200 characters, login required (200 characters pass the length check)
	@Test
	public void adviceRejectsEmptyTooLongAndNoLogin() throws Exception {
		ComplainAdviseActivity a = open();
		// Three spaces must give the empty-input toast, so input that is only whitespace counts as
		// empty.
		type(a, R.id.questions, "   ");
		click(a, R.id.submit);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(a, R.id.questions, "意".repeat(201));
		click(a, R.id.submit);
		assertEquals("内容长度允许200个字符", ShadowToast.getTextOfLatestToast());
		// The length failure only toasts; nothing is started.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Exactly 200 characters passes the length check and reaches the login rule, which both
		// toasts and starts LoginActivity without finishing this screen.
		type(a, R.id.questions, "意".repeat(200));
		click(a, R.id.submit);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
	}
}
