package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.valdanor.groupon.activity.ChoosePayWayActivity;
import com.valdanor.groupon.activity.JuqiAccountPayActivity;
import com.valdanor.groupon.activity.PaySuccessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayTest extends OrderFlow {

	private JuqiAccountPayActivity payFromAccount(String balance) throws Exception {
		ChoosePayWayActivity c = choosePay(book(10, 1), 10, balance);
		((RadioButton) c.findViewById(R.id.way2)).setChecked(true);
		click(c, R.id.sure_pay_btn);
		// the order is checked off the main thread: the click starts nothing by itself
		assertNull(shadowOf(c).peekNextStartedActivity());
		Intent i = waitForStarted(c);
		JuqiAccountPayActivity j = build(JuqiAccountPayActivity.class, i);
		assertEquals("40.0 " + balance, text(j, R.id.should_total_price) + " " + text(j, R.id.fund_account));
		click(j, R.id.sure_pay_btn);
		return j;
	}

	// jobs 12 and 13: balance shown, pay from the account -> pay success, balance deducted
	@Test
	public void paysFromTheAccount() throws Exception {
		login(EMAIL, PASSWORD);
		double before = balance();
		JuqiAccountPayActivity j = payFromAccount("" + before);
		assertEquals(PaySuccessActivity.class.getName(), waitForStarted(j).getComponent().getClassName());
		assertEquals(before - 40, balance(), 0.001);
	}

	// job 12: Alipay stand-in answers unpaid, the app's dialog shows its memo
	@Test
	public void alipayAnswersUnpaid() throws Exception {
		registerNewUser();
		ChoosePayWayActivity c = choosePay(book(7, 2), 7, "0.0");
		assertEquals("70.0", text(c, R.id.should_total_price));
		click(c, R.id.sure_pay_btn);
		// progress dialogs are AlertDialogs too: wait for the one with the memo
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "用户中途取消，订单未支付".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	// rule: a balance below the amount is refused with the server's message
	@Test
	public void accountPayRefusedForSmallBalance() throws Exception {
		registerNewUser();
		payFromAccount("0.0");
		waitForToast("余额不足");
		assertEquals(0.0, balance(), 0);
	}
}
