/*
 * Shows the personal page. iniUi reads login data from the default SharedPreferences and switches
 * the balance row, divider, nickname and login/logout label between their logged-in and logged-out
 * forms. The page is redrawn through iniUi on creation, on every resume, when a logon broadcast
 * arrives, after a successful logout and after the login screen returns. The receiver registered
 * in onCreate is unregistered in onDestroy. Back presses use the same two-press exit guard as the
 * main screen.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanor.groupon.R;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.reciever.LogonReciever;

import java.util.Timer;
import java.util.TimerTask;

public class MyJuQiActivity extends Activity {
	public static final boolean DEBUG = false;
	public static final String BROADCAST_LONGON = "com.valdanor.logon";
	public static final String TAG = "MyJuQiActivity";
	private SharedPreferences sp;

	/**
	 * Set by iniUi from the stored login data. The logout label's click handler reads it to choose
	 * between logging out and opening the login screen.
	 */
	private boolean loginFlag;
	private TextView nickNameTv;
	private TextView fundAccountTv;
	private TextView logoutTv;
	private LinearLayout account_balance_layout;
	private LinearLayout about_juqi;
	private LinearLayout message_return;
	private ImageView ivLine;

	private Boolean isExit = false;
	private LogonReciever reciever;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);

		// Redraws the page when a "com.valdanor.logon" broadcast arrives, so a login done elsewhere
		// shows without reopening this page.
		reciever = new LogonReciever(
				new LogonReciever.OnReceive() {

					@Override
					public void onReceive() {
						iniUi();
					}
				});

		IntentFilter intentFilter = new IntentFilter(BROADCAST_LONGON);
		this.registerReceiver(reciever, intentFilter);

		setContentView(R.layout.my_juqi);
		GrouponApplication.getInstance().addActivity(this);

		iniUi();
	}

	Timer tExit = new Timer();

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every resume, so changes made to the stored login data while the page was
		// hidden show up.
		iniUi();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciever);
		tExit.cancel();
	}

	/**
	 * Looks up the views again on each call, so setContentView must already have run. Repeated
	 * calls replace the click listeners rather than adding more.
	 */
	private void iniUi() {
		account_balance_layout= (LinearLayout) findViewById(R.id.account_balance_layout);
		about_juqi = (LinearLayout) findViewById(R.id.about_juqi);
		message_return = (LinearLayout) findViewById(R.id.message_return);
		ivLine = (ImageView) findViewById(R.id.iv_line);

		// Logged in means user id, email and password are all non-null. If any one is missing, the
		// balance row and divider are hidden.
		if (Preferences.getUserId(sp) != null
				&& Preferences.getEmail(sp) != null
				&& Preferences.getPassword(sp) != null) {
			account_balance_layout.setVisibility(View.VISIBLE);
			ivLine.setVisibility(View.VISIBLE);
			loginFlag = true;
		} else {
			account_balance_layout.setVisibility(View.GONE);
			ivLine.setVisibility(View.GONE);
			loginFlag = false;
		}

		nickNameTv = (TextView) findViewById(R.id.nickname);
		logoutTv = (TextView) findViewById(R.id.logout);

		if (loginFlag) {
			logoutTv.setText(R.string.logout);
		} else {
			logoutTv.setText("登陆/注册");
		}

		fundAccountTv = (TextView) findViewById(R.id.fund_account);

		if (loginFlag) {
			nickNameTv.setText(Preferences.getNickname(sp));
		} else {
			nickNameTv.setText("您还未登陆");
		}

		// The fund account text is set whether or not the user is logged in.
		fundAccountTv.setText(Preferences.getFundAccount(sp));
		logoutTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (loginFlag) {
					// The page is redrawn only when logoutUser reports success; otherwise the
					// labels stay in their logged-in form.
					if (Preferences.logoutUser(sp.edit())) {
						iniUi();
					}
				} else {
					Intent intent = new Intent(MyJuQiActivity.this,
							LoginActivity.class);
					// Uses request code 0. onActivityResult redraws for any result, so a cancelled
					// login also refreshes the page.
					startActivityForResult(intent, 0);
				}
			}
		});

		about_juqi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyJuQiActivity.this,
						AboutJuQiActivity.class);
				startActivity(intent);
			}
		});

		message_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyJuQiActivity.this,
						ComplainAdviseActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2 s exit the whole app. The first only warns and arms isExit,
		// which a timer task clears 2 s later; a TimerTask runs once, so each warning gets a new one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_SHORT).show();
				tExit.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				GrouponApplication.getInstance().exitApp();
			}
		}
		// Returns false for every key without calling super.onKeyDown, so this activity does no
		// default key handling.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		iniUi();
	}
}
