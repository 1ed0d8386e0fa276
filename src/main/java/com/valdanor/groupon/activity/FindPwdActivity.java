/*
 * Asks the server to send a forgotten password to the email typed in. Each press of the button
 * runs FindPwdTask, which checks the network, calls findpwd, and reads a message out of the JSON
 * reply with JSONUtils.consume for a toast; failures toast their exception. One lazily built
 * progress dialog shows while the task runs.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.utils.JSONUtils;
import com.valdanor.groupon.utils.NetUtil;
import com.valdanor.groupon.utils.NotificationsUtil;

public class FindPwdActivity extends Activity {
	public static final boolean DEBUG = false;
	public static final String TAG = "FindPwdActivity";

	private EditText emailEt;
	/**
	 * Same object as this; the task's callbacks use it for toasts and the network check.
	 */
	private Context context = this;
	private ProgressDialog progressDialog;
	private Button sendPwdBtn;
	/**
	 * Written by doInBackground and read by onPostExecute after it.
	 */
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_pwd);
		GrouponApplication.getInstance().addActivity(this);
		ensureUi();
	}

	private void ensureUi() {
		emailEt = (EditText) findViewById(R.id.email_et);
		sendPwdBtn = (Button) findViewById(R.id.send_pwd_btn);
		sendPwdBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The email is read inside the task, not at press time.
				new FindPwdTask().execute();
			}
		});

	}

	private ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setTitle(R.string.findpwd_dialog_title);
			pd.setMessage(getString(R.string.findpwd_dialog_message));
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

	private class FindPwdTask extends AsyncTask<Void, Void, Boolean> {
		private static final boolean DEBUG = false;
		private static final String TAG = "FindPwdTask";

		private Exception mReason;

		@Override
		protected Boolean doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			// A message of an earlier request must not show for this one.
			msg = null;
			try {
				String email = emailEt.getText().toString().trim();
				// Without a network the request is skipped and the failure message goes to
				// mReason.
				if (!NetUtil.checkNet(context)) {
					throw new GrouponException("网络连接失败，请检查！");
				}
				String jsonStr = groupon.findpwd(email);
				msg = JSONUtils.consume(jsonStr);
				return true;
			} catch (Exception e) {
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
			// Success with a null message, when consume returned none, still toasts a generic
			// failure text.
			if (result) {
				if (msg != null) {
					NotificationsUtil.ToastReasonForNomal(context, msg);
				} else {
					NotificationsUtil.ToastReasonForNomal(context, "找回失败,请登录网站或联系客服");
				}
			} else if (mReason != null) {
				NotificationsUtil.ToastReasonForFailure(context, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task still closes the dialog.
			dismissProgressDialog();
		}

	}
}
