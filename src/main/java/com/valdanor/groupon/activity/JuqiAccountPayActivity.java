/*
 * Shows an order's amount due and two account figures passed in by the launching Intent, then pays
 * the order in the background. The pay button starts JuqiAccountPayTask. The task sends the stored
 * email, password and the order id through the application's Groupon client. A returned Order
 * opens PaySuccessActivity; otherwise the failure reason is shown as a toast. The other button
 * just finishes back to the caller. The progress dialog is created on first use in the task's
 * pre-execute step and is dismissed when the task completes or is cancelled.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.models.Order;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.utils.NotificationsUtil;

public class JuqiAccountPayActivity extends Activity {

	public static final boolean DEBUG = false;
	public final static String TAG = "JuqiAccountPayActivity";
	
	private ProgressDialog progressDialog;
	private String shouldTotalPrice;
	private String fundAccount;
	private String validAccount;
	private String orderId; 
	private TextView shouldTotalPriceTv;
	private TextView fundAccountTv;
	private TextView validAccountTv;
	private Button surePayBtn;
	private Button updateOrderBtn;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juqi_account_pay);
		
		GrouponApplication.getInstance().addActivity(JuqiAccountPayActivity.this);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The starting Intent must supply these extras under these keys; any missing key gives
		// null here.
		shouldTotalPrice = getIntent().getStringExtra("shouldTotalPrice");
		fundAccount = getIntent().getStringExtra("fundAccount");
		validAccount = getIntent().getStringExtra("validAccount");
		orderId = getIntent().getStringExtra("orderId");
		
		shouldTotalPriceTv = (TextView) findViewById(R.id.should_total_price);
		fundAccountTv = (TextView) findViewById(R.id.fund_account);
		validAccountTv = (TextView) findViewById(R.id.valid_account);
		
		shouldTotalPriceTv.setText(shouldTotalPrice);
		fundAccountTv.setText(fundAccount);
		validAccountTv.setText(validAccount);
		
		surePayBtn = (Button) findViewById(R.id.sure_pay_btn);
		updateOrderBtn = (Button) findViewById(R.id.update_order_btn);
		surePayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Creates a new task on every click, since one AsyncTask instance can be executed
				// only once.
				new JuqiAccountPayTask().execute();
				System.out.println("orderId--------------"+orderId);
			}
		});
		
		updateOrderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * One dialog is reused across tasks. It is cancelable, so the user can close it while the
	 * request is still running.
	 */
	private ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.submit_dialog_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}

		progressDialog.show();
		return progressDialog;
	}


	/**
	 * Needs showProgressDialog to have run first, which each task's onPreExecute ensures.
	 */
	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}
	
	/**
	 * An asynchronous task that pays an order from the Juqi account.
	 */
	private class JuqiAccountPayTask extends AsyncTask<Void, Void, Order> {
		private static final String TAG = "JuqiAccountPayTask";

		/**
		 * Set on the background thread when juqiTrade throws, and read on the UI thread in
		 * onPostExecute for the failure toast.
		 */
		private Exception mReason;


		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Order order) {
			// A null order means either juqiTrade threw or it returned null. In the second case
			// mReason is still null and is passed on as null.
			if (order != null) {
				Intent mIntent = new Intent(JuqiAccountPayActivity.this,PaySuccessActivity.class);
				JuqiAccountPayActivity.this.startActivity(mIntent);
			} else {
				NotificationsUtil.ToastReasonForFailure(JuqiAccountPayActivity.this, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}

		@Override
		protected Order doInBackground(Void... params) {
			
			// Reaches the Groupon client built in GrouponApplication.onCreate through
			// getApplication.
			GrouponApplication ga = (GrouponApplication)getApplication();
			// load Groupon
			Groupon groupon = ga.getGroupon();

			Order order = null;
			try {
				// The credentials are read from the default preferences on this background thread.
				order = groupon.juqiTrade(Preferences.getEmail(sp), Preferences.getPassword(sp), orderId);
			} catch (Exception e) {
				mReason = e;
			}
			
			return order;
		}

	}
	
	
}
