/*
 * Collects a complaint or suggestion and submits it for a logged-in user. Pressing submit checks
 * the text and the stored login; with both in order it runs ComplainAdviseTask, otherwise it shows
 * a toast or opens LoginActivity. The task sends the trimmed text with the stored city name, email
 * and password, toasts the server's message and closes the screen. A TextWatcher keeps the button
 * enabled only while the trimmed text is non-blank.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.Response;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.utils.NotificationsUtil;

public class ComplainAdviseActivity extends Activity {
	public static final boolean DEBUG = false;
	public static final String TAG = "LoginActivity";
	private EditText questionsEt;
	private ProgressDialog progressDialog;
	private Button submit;
	private AsyncTask complainAdviseTask;
	private SharedPreferences sp;

	/**
	 * Counts as logged in only when user id, email and password are all stored, none of them null.
	 */
	private boolean checkLogin() {
		return (Preferences.getUserId(sp) == null
				|| Preferences.getEmail(sp) == null || Preferences
				.getPassword(sp) == null) ? false : true;
	}

	private void initUi() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		questionsEt = (EditText) findViewById(R.id.questions);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Whitespace-only text counts as empty, but the 200-character limit is checked on
				// the untrimmed text, so 195 letters followed by 10 spaces (205) is rejected.
				if (questionsEt.getText().toString() == null
						|| questionsEt.getText().toString().trim().length() == 0) {
					Toast.makeText(ComplainAdviseActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else if (questionsEt.getText().toString().length() > 200) {
					Toast.makeText(ComplainAdviseActivity.this, "内容长度允许200个字符",
							Toast.LENGTH_SHORT).show();
				} else {
					if (checkLogin()) {
						complainAdviseTask = new ComplainAdviseTask()
								.execute();
					} else {
						Toast.makeText(ComplainAdviseActivity.this, "请先登录",
								Toast.LENGTH_SHORT).show();
						Intent mIntent = new Intent(
								ComplainAdviseActivity.this,
								LoginActivity.class);
						startActivity(mIntent);
					}
				}
			}
		});
		// The button state changes only when the text changes, so before the first edit it keeps
		// the state given by the layout.
		TextWatcher fieldValidatorTextWatcher = new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				submit.setEnabled(questionsEditTextFieldIsValid());
			}

			public void afterTextChanged(Editable s) {
			}

			private boolean questionsEditTextFieldIsValid() {
				return !TextUtils.isEmpty(questionsEt.getText().toString()
						.trim());
			}
		};

		questionsEt.addTextChangedListener(fieldValidatorTextWatcher);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_advise);
		GrouponApplication.getInstance().addActivity(this);
		initUi();
	}

	/**
	 * On a configuration change a running submission is cancelled, which runs onCancelled instead
	 * of onPostExecute and so dismisses the dialog.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (complainAdviseTask != null) {
			complainAdviseTask.cancel(true);
		}
		return complainAdviseTask;
	}

	/**
	 * Built once and reused by every submission; cancelling the dialog hides it without stopping
	 * the task.
	 */
	private ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			ProgressDialog pd = new ProgressDialog(this);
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

	private class ComplainAdviseTask extends AsyncTask<Void, Void, Response> {
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Response res) {
			// A reply shows the server's message and finishes the screen; without one, the reason
			// recorded in doInBackground is toasted.
			if (res != null) {
				NotificationsUtil.ToastReasonForNomal(
						ComplainAdviseActivity.this, res.getMessage());
				finish();
			} else if (mReason != null) {
				NotificationsUtil.ToastReasonForFailure(
						ComplainAdviseActivity.this, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}

		@Override
		protected Response doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			try {
				// The text is trimmed again here, so leading and trailing spaces are never sent.
				Response response = groupon.complainAdviseSave(questionsEt
						.getText().toString().trim(), Preferences
						.getCityName(sp), Preferences.getEmail(sp),
						Preferences.getPassword(sp));
				// A null reply is turned into a GrouponException so that it reaches mReason and is
				// shown like any other failure.
				if (response != null) {
					return response;
				}
				throw new GrouponException("数据提交失败，请稍后再试！");
			} catch (Exception e) {
				mReason = e;
			}
			return null;
		}
	}
}
