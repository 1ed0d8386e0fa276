/*
 * Lets a new user create an account: the form's four fields are checked locally, then a background
 * task sends the sign-up request and stores the returned user. ensureUi wires three things: the
 * register button, a text watcher that enables that button only while all four fields are
 * non-empty, and a link to the login screen. RegisterTask shows the shared progress dialog before
 * its work and dismisses it afterwards. The city name read from preferences in ensureUi is sent
 * with the sign-up, so ensureUi must run before any task starts.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.models.User;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.utils.Md5Util;
import com.valdanor.groupon.utils.NotificationsUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {
	public static final String TAG = RegisterActivity.class.getSimpleName();
	public static final boolean DEBUG = false;
	private EditText nicknameEt;
	private EditText emailEt;
	private EditText passwordEt;
	private EditText confirmPasswordEt;
	private RelativeLayout logButtonRl;

	private ProgressDialog progressDialog;

	private SharedPreferences sp;

	private AsyncTask<Void, Void, Boolean> registerTask;

	/**
	 * Read from preferences in ensureUi and sent to the server as the user's city during sign-up.
	 */
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
		setContentView(R.layout.register_activity);
		GrouponApplication.getInstance().addActivity(this);

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		ensureUi();
	}

	/**
	 * Creates the dialog once and reuses it, so repeated sign-up attempts show the same
	 * cancelable, indeterminate dialog.
	 */
	private ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setTitle(R.string.register_label);
			pd.setMessage(getString(R.string.submit_dialog_message));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			progressDialog = pd;
		}
		progressDialog.show();
		return progressDialog;
	}

	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * The click listener reads EditText fields that are only assigned further down; this works
	 * because clicks can only arrive after ensureUi has returned and every field is set.
	 */
	private void ensureUi() {
		cityName = Preferences.getCityName(sp);
		System.out.println("-----------------------------cityName:"+cityName);
		final Button registerButton = (Button) findViewById(R.id.registerButton);
		logButtonRl = (RelativeLayout) findViewById(R.id.logButton);

		registerButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String regExp = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(emailEt.getText().toString().trim());
				// Checks run in order: nickname length, email, password length, then match, and
				// only the first failure is reported. Nickname length counts untrimmed characters,
				// so 'abc' (3) fails and a 16-character name passes.
				if(nicknameEt.getText().length()>= 4 && nicknameEt.getText().length() <= 16){
					if(m.find()){
						if(passwordEt.getText().length() >= 6){					
							//密码不同
							if(!passwordEt.getText().toString().trim().equals(confirmPasswordEt.getText().toString().trim())){
								Toast.makeText(RegisterActivity.this, "两次密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
								passwordEt.setText(null);
								confirmPasswordEt.setText(null);
							}else{
								registerTask = new RegisterTask().execute();
							}

						}else{
							Toast.makeText(RegisterActivity.this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(RegisterActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
					}	
				}else{
					Toast.makeText(RegisterActivity.this, "请输入4-16个字符", Toast.LENGTH_SHORT).show();
				}
			}    	
		});
		nicknameEt = (EditText) findViewById(R.id.nickname);
		emailEt = (EditText) findViewById(R.id.email);
		passwordEt = (EditText) findViewById(R.id.password);
		confirmPasswordEt = (EditText) findViewById(R.id.confirmPassword);
		TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit in any of the four fields and tests only non-emptiness; the
				// stricter rules are applied on click.
				registerButton.setEnabled(emailEditTextFieldIsValid() && 
						passwordEditTextFieldIsValid() && 
						nicknameEditTextFieldIsValid() &&
						confirmPasswordEditTextFieldIsValid());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			private boolean nicknameEditTextFieldIsValid() {
				return !TextUtils.isEmpty(nicknameEt.getText());
			}

			private boolean emailEditTextFieldIsValid() {
				return !TextUtils.isEmpty(emailEt.getText());
			}

			private boolean passwordEditTextFieldIsValid() {
				return !TextUtils.isEmpty(passwordEt.getText());
			}

			private boolean confirmPasswordEditTextFieldIsValid() {
				return !TextUtils.isEmpty(confirmPasswordEt.getText());
			}

		};
		nicknameEt.addTextChangedListener(fieldValidatorTextWatcher);
		emailEt.addTextChangedListener(fieldValidatorTextWatcher);
		passwordEt.addTextChangedListener(fieldValidatorTextWatcher);
		confirmPasswordEt.addTextChangedListener(fieldValidatorTextWatcher);

		logButtonRl.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
			}   	
		});
	}


	private class RegisterTask extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "RegisterTask";
		private static final boolean DEBUG = false;

		private Exception mReason;

		@Override
		protected Boolean doInBackground(Void... params) {


			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();

			try {
				String nickname = nicknameEt.getText().toString();
				String email = emailEt.getText().toString();
				String password = passwordEt.getText().toString();


				// The password is sent only as its MD5 encoding, along with the untrimmed nickname
				// and email.
				User user = groupon.signUp(nickname, email, Md5Util.encode(password), cityName);

				if (user != null) {
					//mobile为邮箱时清空
					if(user.getMobile().indexOf("@")>0){
						user.setMobile("");
					}

					Preferences.storeUser(sp.edit(), user);

					return true;
				} 
			} catch (Exception e) {
				// Any exception from signUp or from storing the user becomes the reason shown in
				// onPostExecute; a null user returns false with no reason set.
				mReason = e;
			}

			return false;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(RegisterActivity.this, R.string.login_welcome_toast,
						Toast.LENGTH_LONG).show();
				// On success the activity closes itself instead of opening another screen.
				finish();
			} else {
				NotificationsUtil.ToastReasonForFailure(RegisterActivity.this, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// Cancellation skips onPostExecute, so the dialog must be dismissed here as well.
			dismissProgressDialog();
		}

	}
}
