/*
 * Shows the pay_success layout and registers itself through
 * GrouponApplication.getInstance().addActivity; it has no other behaviour.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valdanor.groupon.R;

/**
 * Shown after an order has been paid.
 */
public class PaySuccessActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_success);
		GrouponApplication.getInstance().addActivity(this);
	}
}
