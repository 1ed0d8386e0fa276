/*
 * Shows a fixed screen built from the about_juqi layout; it keeps no state and handles no input.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valdanor.groupon.R;

public class AboutJuQiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_juqi);
	}
}
