/*
 * Hosts the three main pages inside one screen. The LocalActivityManager starts each child
 * activity, and the child's decor view is placed in a ViewFlipper, so switching tabs only changes
 * which flipper child is displayed. onClick turns a toolbar tap into a child index and calls
 * switchImg to swap the icon backgrounds. The orders tab opens only when login data is stored in
 * the default SharedPreferences. Back presses go through a two-press exit guard built from isExit
 * and tExit.
 */
package com.valdanor.groupon.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valdanor.groupon.R;
import com.valdanor.groupon.preferences.Preferences;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActivityGroup implements View.OnClickListener {
	public static final String TAB_TODAYS_GROUP = "TabTodaysGroup";
	public static final String TAB_MY_ORDER = "TabMyOrder";
	public static final String TAB_MY_JUQI = "TabMyJuqi";
	
	// toobar button
	private LinearLayout toolbarButton0;
	private LinearLayout toolbarButton1;
	private LinearLayout toolbarButton3;
	
	private ImageView iv0;
	private ImageView iv1;
	private ImageView iv3;
	
	private ViewFlipper m_ViewFlipper;
	private LocalActivityManager m_ActivityManager;
	Button swichCityBtn;
	TextView titleTv;
	Context context = this;
	private SharedPreferences sp;
	/**
	 * Set by the first back press and cleared by a timer task, which runs on the Timer's own
	 * thread rather than the UI thread.
	 */
	private Boolean isExit = false;

	/**
	 * Any message shows the not-logged-in toast. onClick sends message 0 when the orders tab is
	 * tapped with no stored login data.
	 */
	Handler msgHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Toast.makeText(context, "您还未登陆，请先登陆", Toast.LENGTH_LONG)
					.show();
			return false;
		}
	});

	Timer tExit = new Timer();

	@Override
	protected void onDestroy() {
		tExit.cancel();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. It is null when the launching intent lacks the extra, and it
		// is passed on unchanged to the first page.
		String cityName = getIntent().getStringExtra("cityName");
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		GrouponApplication.getInstance().addActivity(this);

		// tool bar
		toolbarButton0 = (LinearLayout) findViewById(R.id.toobar_button0);
		toolbarButton1 = (LinearLayout) findViewById(R.id.toobar_button1);
		toolbarButton3 = (LinearLayout) findViewById(R.id.toobar_button3);
		iv0 = (ImageView) findViewById(R.id.iv0);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv3 = (ImageView) findViewById(R.id.iv3);

		m_ViewFlipper = (ViewFlipper) findViewById(R.id.fliper);
		m_ActivityManager = this.getLocalActivityManager();

		Intent todaysGroupIntent = new Intent(context, TodaysGroupActivity.class);
		todaysGroupIntent.putExtra("start", getIntent().getBooleanExtra("start", false));
		todaysGroupIntent.putExtra("cityName", cityName);
		// The indexes fix the flipper order: 0 is today's group, 1 is MyJuQiActivity and 2 is
		// MyOrdersActivity. onClick relies on these indexes, so any reordering here must be
		// matched there.
		m_ViewFlipper.addView(m_ActivityManager.startActivity(TAB_TODAYS_GROUP,
				todaysGroupIntent).getDecorView(), 0);

		m_ViewFlipper.addView(m_ActivityManager.startActivity(TAB_MY_JUQI,
				new Intent(MainActivity.this, MyJuQiActivity.class))
				.getDecorView(), 1);
		m_ViewFlipper.addView(m_ActivityManager.startActivity(TAB_MY_ORDER,
				new Intent(MainActivity.this, MyOrdersActivity.class))
				.getDecorView(), 2);
		m_ViewFlipper.setDisplayedChild(0);

		switchImg(toolbarButton0);
		BindListener();
	}

	public void BindListener() {
		toolbarButton0.setOnClickListener(this);
		toolbarButton1.setOnClickListener(this);
		toolbarButton3.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!isExit){
				isExit = true;
				Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_SHORT).show();
				// A TimerTask instance can be scheduled only once, so each warning schedules a new one.
				// When it fires, it clears isExit so a later back press only warns again.
				tExit.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			}else{
				GrouponApplication.getInstance().exitApp();
			}
			// The back key is handled entirely here and never reaches super.onKeyDown. Other keys
			// fall through to it.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Compares the view by reference with the three stored layouts. Each matching branch sets all
	 * three icons, so exactly one shows its highlighted drawable; any other view changes nothing.
	 */
	public void switchImg(LinearLayout button) {
		if (toolbarButton0 == button) {
			iv0.setBackgroundResource(R.drawable.toolbar_homecur);
			iv1.setBackgroundResource(R.drawable.toolbar_order);
			iv3.setBackgroundResource(R.drawable.toolbar_myjuqi);
		} else if (toolbarButton1 == button) {
			iv0.setBackgroundResource(R.drawable.toolbar_home);
			iv1.setBackgroundResource(R.drawable.toolbar_ordercur);
			iv3.setBackgroundResource(R.drawable.toolbar_myjuqi);
		} else if (toolbarButton3 == button) {
			iv0.setBackgroundResource(R.drawable.toolbar_home);
			iv1.setBackgroundResource(R.drawable.toolbar_order);
			iv3.setBackgroundResource(R.drawable.toolbar_myjuqicur);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toobar_button0:
			m_ViewFlipper.setDisplayedChild(0);
			switchImg(toolbarButton0);
			break;
		case R.id.toobar_button1:
			// Orders open only when user id, email and password are all non-null. A broadcast with
			// action com.valdanor.orders is sent first, then child 2 is shown.
			if (Preferences.getUserId(sp) != null
					&& Preferences.getEmail(sp) != null
					&& Preferences.getPassword(sp) != null) {
				switchImg(toolbarButton1);
				Intent intent = new Intent("com.valdanor.orders");
				sendBroadcast(intent);
				m_ViewFlipper.setDisplayedChild(2);
			} else {
				// Without login data, the personal page (child 1) is shown instead, with its icon
				// highlighted, and the prompt toast is posted through msgHandler.
				switchImg(toolbarButton3);
				m_ViewFlipper.setDisplayedChild(1);
				msgHandler.sendEmptyMessage(0);
			}
			break;
		case R.id.toobar_button3:
			switchImg(toolbarButton3);
			m_ViewFlipper.setDisplayedChild(1);
			break;

		default:
			break;
		}
	}
}
