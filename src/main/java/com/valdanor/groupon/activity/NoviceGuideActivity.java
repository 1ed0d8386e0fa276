/*
 * Sets the guide layout and adds the activity to the application's activity list; it has no
 * further state or input handling.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valdanor.groupon.R;

/**
 * 入门引导
 *
 */
public class NoviceGuideActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novice_guide);
		GrouponApplication.getInstance().addActivity(this);// 加入Activity列表队列
	}

}
