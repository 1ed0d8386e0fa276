/*
 * Login screen. On click it checks the email format and password length, then runs LoginTask,
 * which logs in through the application's Groupon client with an MD5 encoding of the password. On
 * success the task stores the user, empties the local order and ticket tables, sends a broadcast
 * and finishes; on failure it shows the reason as a toast. A TextWatcher enables the login button
 * only while both fields are non-blank, and other controls open registration or password recovery.
 * On a configuration change the running task is cancelled and handed to the new instance, which
 * starts a fresh one.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.User;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.service.MyOrderService;
import com.valdanor.groupon.service.TicketService;
import com.valdanor.groupon.utils.Md5Util;
import com.valdanor.groupon.utils.NetUtil;
import com.valdanor.groupon.utils.NotificationsUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {

	public static final boolean DEBUG = com.valdanor.groupon.activity.GrouponSettings.DEBUG;
	public static final String TAG = "LoginActivity";
	private LinearLayout findpwdLl;
	private AsyncTask<Void, Void, Boolean> loginTask;
	private SharedPreferences prefs;
	private EditText emailEt;
	private EditText passwordEt;
	/**
	 * Captured when the activity is constructed; LoginTask uses it to open the order and ticket
	 * databases.
	 */
	private Context context = this;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		GrouponApplication.getInstance().addActivity(LoginActivity.this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ensureUi();
		// Gets the task handed over by onRetainNonConfigurationInstance. That method always
		// cancels the task first, so a task received here is replaced by a newly started
		// LoginTask.
		loginTask = (LoginTask) getLastNonConfigurationInstance();
		if(loginTask!=null && loginTask.isCancelled()) {
			loginTask = new LoginTask().execute();
		}
	}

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
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (loginTask != null)
			loginTask.cancel(true);
		return loginTask;
	}

	private ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.login_dialog_title);
			progressDialog
					.setMessage(getString(R.string.login_dialog_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}

		progressDialog.show();
		return progressDialog;
	}

	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	private void ensureUi() {
		final Button subButton = (Button) findViewById(R.id.loginButton);
		
		findpwdLl = (LinearLayout) findViewById(R.id.findpwd_ll);
		
		subButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires word characters, optionally joined by - or ., then @, a domain of
				// letters or digits joined by . or -, and a final dot suffix. For example,
				// a.b@mail-x.com matches, but a@b does not because no dot follows the domain.
				String regExp ="^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$"; 
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(emailEt.getText().toString().trim());
				if(!m.find()){
					Toast.makeText(LoginActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				}else if(passwordEt.getText().length()<6){
					Toast.makeText(LoginActivity.this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
				}else{
					loginTask = new LoginTask().execute();
				}
			}

		});

		RelativeLayout regBtn = (RelativeLayout) findViewById(R.id.regButton);
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,RegisterActivity.class)); 
				finish();
			}

		});
		
		emailEt = (EditText) findViewById(R.id.email);
		passwordEt = (EditText) findViewById(R.id.password);
		
		// Button state depends only on the fields being non-blank; the format rules are checked
		// later, on click.
		TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				subButton.setEnabled(emailEditTextFieldIsValid() && passwordEditTextFieldIsValid());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}
			
			private boolean emailEditTextFieldIsValid() {
				return !TextUtils.isEmpty(emailEt.getText().toString().trim());
			}
			
			private boolean passwordEditTextFieldIsValid() {
				return !TextUtils.isEmpty(passwordEt.getText().toString().trim());
			}
			
		};
		 
		emailEt.addTextChangedListener(fieldValidatorTextWatcher);		
		passwordEt.addTextChangedListener(fieldValidatorTextWatcher);
		
		findpwdLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,FindPwdActivity.class)); 
			}
		});
	}

	/**
	 * An asynchronous task that performs a login.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Boolean> {
		private static final boolean DEBUG = com.valdanor.groupon.activity.GrouponSettings.DEBUG;
		private static final String TAG = "LoginTask";

		private Exception mReason;

		@Override
		protected Boolean doInBackground(Void... params) {
			 
			SharedPreferences.Editor editor = prefs.edit();
			
			GrouponApplication ga = (GrouponApplication)getApplication();
			
			Groupon groupon = ga.getGroupon();

			try {
				String email = emailEt.getText().toString().trim();
				String password = passwordEt.getText().toString().trim();
				
				// Fails before any request is made; the GrouponException becomes mReason and its
				// message is shown as a toast.
				if(!NetUtil.checkNet(LoginActivity.this)) {
					throw new GrouponException("网络连接失败，请检查！");
				}
				
				// The password is passed as the Md5Util encoding of its trimmed text.
				User user = Preferences.loginUser(groupon, editor, email, Md5Util.encode(password));

				if (user != null) {
					//手机号字段为邮箱时置空
					if(user.getMobile().indexOf("@")>0){
						user.setMobile("");						
					}
					Preferences.storeUser(editor, user);
					
					// Each service is opened for writing, emptied and closed in turn, so cached
					// orders and tickets from any earlier login are dropped.
					MyOrderService ms = new MyOrderService(context);
					ms.getWritableDatabase();
					ms.deleteAll();
					ms.close();
					
					TicketService ts = new TicketService(context);
					ts.getWritableDatabase();
					ts.deleteAll();
					ts.close();
					
					return true;
				}

			} catch (Exception e) {
				mReason = e;
			}

			// Reached both when loginUser returns null, where mReason stays null and no toast is
			// shown, and when any step throws.
			return false;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Sends a broadcast with this action and then finishes; the dialog is dismissed
				// below on the finishing activity.
				Intent intent = new Intent("com.valdanor.logon");				
				sendBroadcast(intent);
				finish();
			} else {
				if (mReason != null) {
					NotificationsUtil.ToastReasonForFailure(LoginActivity.this,
							mReason);
				}
			}
			dismissProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// Runs when onRetainNonConfigurationInstance cancels the task, so the dialog doesn't
			// stay open after the hand-over.
			dismissProgressDialog();
		}

	}
}
