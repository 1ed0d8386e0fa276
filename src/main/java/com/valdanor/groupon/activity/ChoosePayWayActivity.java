/*
 * Lets the user pay for one order, using the product, phone, quantity and order id passed in the
 * launching Intent. onCreate fills the screen and starts MyAccountTask, which loads the user's
 * fund and valid account amounts into their text views. Pressing confirm rechecks the order on a
 * background thread. With a result, the way2 choice opens JuqiAccountPayActivity with the shown
 * amounts, while other choices build, sign and hand an Alipay order string to MobileSecurePayer.
 * The payer answers through mHandler, whose signature check and trade status decide between
 * PaySuccessActivity and a memo dialog.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.util.BaseHelper;
import com.alipay.util.MobileSecurePayHelper;
import com.alipay.util.MobileSecurePayer;
import com.alipay.util.OrderUtil;
import com.alipay.util.ResultChecker;
import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.Order;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.models.User;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.utils.NotificationsUtil;

import java.io.IOException;
import java.net.URLEncoder;

public class ChoosePayWayActivity extends Activity {
	public static final boolean DEBUG = false;
	public static final String TAG = "TodaysGroupActivity";
	User user;
	private ProgressDialog progressDialog;
	private Button updateOrderBtn;
	private Button surePayBtn;
	private SharedPreferences sp;
	private TextView proNameTv;
	private TextView shouldTotalPriceTv;
	private TextView fundAccountTv;
	private TextView validAccountTv;
	private TextView mobileTv;
	private Production pro;
	private String mobile;
	private Long buyNumber;
	private String orderId;

	/**
	 * Dialog shown while the Alipay payer runs, kept apart from progressDialog; closeProgress, the
	 * handler and onDestroy dismiss it and reset it to null.
	 */
	private ProgressDialog mProgress = null;
	private OrderUtil orderUtil = null;

	/**
	 * Must run after setContentView, since it looks up views; the Intent must carry the Production
	 * extra, because its name and price are read at once.
	 */
	private void initUi() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		pro = (Production) getIntent().getSerializableExtra(
				"com.valdanor.groupon.models.pro");
		mobile = getIntent().getStringExtra("phone");
		buyNumber = getIntent().getLongExtra("buyNumber", 1);
		orderId = getIntent().getStringExtra("orderId");
		surePayBtn = (Button) findViewById(R.id.sure_pay_btn);
		updateOrderBtn = (Button) findViewById(R.id.update_order_btn);
		proNameTv = (TextView) findViewById(R.id.pro_name);
		shouldTotalPriceTv = (TextView) findViewById(R.id.should_total_price);
		fundAccountTv = (TextView) findViewById(R.id.fund_account);
		validAccountTv = (TextView) findViewById(R.id.valid_account);
		mobileTv = (TextView) findViewById(R.id.mobile);

		// 设置数据
		proNameTv.setText(pro.getName());
		// The shown total, later passed on as shouldTotalPrice, is quantity times current price:
		// buyNumber 3 and a price of 25 give 75, written in whatever form String.valueOf gives for
		// the product's type.
		shouldTotalPriceTv.setText(String.valueOf(buyNumber
				* pro.getCurrentPrice()));
		mobileTv.setText(mobile);

		// 确定支付操作
		surePayBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The choice is read when the button is pressed and captured as final, so the task
				// acts on that choice even if the user changes it while the check runs.
				RadioGroup rg = (RadioGroup) findViewById(R.id.pay_way_list);
				final int checkedId = rg.getCheckedRadioButtonId();
				// The order is checked on a background thread; the chosen way goes on once it is back.
				new AsyncTask<Void, Void, Order>() {
					private Exception mReason;

					@Override
					protected void onPreExecute() {
						showProgressDialog();
					}

					@Override
					protected Order doInBackground(Void... params) {
						GrouponApplication ga = (GrouponApplication) getApplication();
						Groupon groupon = ga.getGroupon();
						try {
							// Asks the server about the order with the stored email and password;
							// a GrouponException or IOException becomes mReason and the result is
							// null.
							return groupon.checkOrder(
									Preferences.getEmail(sp),
									Preferences.getPassword(sp), orderId);
						} catch (GrouponException e) {
							mReason = e;
						} catch (IOException e) {
							mReason = e;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Order order) {
						dismissProgressDialog();
						// The failure toast and the order branch are separate checks, but a
						// recorded failure always comes with a null order, so nothing further runs
						// then.
						if (mReason != null) {
							NotificationsUtil.ToastReasonForFailure(
									ChoosePayWayActivity.this, mReason);
						}
						if (order != null) {
							// Only way2 means account payment; any other id, including -1 when no
							// radio button is checked, goes to Alipay.
							if (checkedId == R.id.way2) {// 聚齐账户支付
								Intent mIntent = new Intent(ChoosePayWayActivity.this,
										JuqiAccountPayActivity.class);
								// The amounts are copied from the text views, so the fund and
								// valid values are whatever MyAccountTask has written by now.
								mIntent.putExtra("shouldTotalPrice", shouldTotalPriceTv
										.getText().toString());
								mIntent.putExtra("fundAccount", fundAccountTv.getText()
										.toString());
								mIntent.putExtra("validAccount", validAccountTv
										.getText().toString());
								mIntent.putExtra("orderId", orderId);
								startActivity(mIntent);

							} else { // 支付宝支付
								MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
										ChoosePayWayActivity.this);
								boolean isMobile_spExist = mspHelper
										.detectMobile_sp();
								orderUtil = new OrderUtil();
								// When the helper reports false, this branch does nothing more and
								// no payment starts.
								if (isMobile_spExist) {
									if (!orderUtil.checkInfo()) {
										BaseHelper.showDialog(ChoosePayWayActivity.this,
												"提示",
												"缺少partner或者seller，请在src/com/alipay/util/PartnerConfig.java中增加。",
												R.drawable.infoicon);
										return;
									}
									try {
										// 准备订单信息
											String orderInfo = orderUtil
													.getOrderInfo(
															order.getNo(),
															pro.getName(), pro.getName(),
															""
																	+ order
																			.getAmount());
										// 签名

										String sign_type = orderUtil.getSignType();
										// The signature covers the whole orderInfo string; the
										// same sign type is used to sign and is appended at the
										// end of payInfo.
										String strsign = orderUtil.sign(sign_type,
												orderInfo);
										// 仅需对sign 做URL编码
										strsign = URLEncoder.encode(strsign);
										// 完整的符合支付宝参数规范的订单信息
										final String payInfo = orderInfo + "&sign=\""
												+ strsign + "\"" + "&"
												+ orderUtil.getSignType();
										
										MobileSecurePayer msp = new MobileSecurePayer();
										// start the pay.
										boolean bRet = msp.pay(payInfo,
												mHandler, 1, ChoosePayWayActivity.this);
										if (bRet) {
											// show the progress bar to indicate that
											// we have started paying.
											closeProgress();
											// closeProgress runs first so an earlier payment
											// dialog is dismissed before mProgress is replaced.
											mProgress = BaseHelper
													.showProgress(
															ChoosePayWayActivity.this,
															null, "正在支付", false, true);
										}

									} catch (Exception e) {
										Toast.makeText(ChoosePayWayActivity.this,
												R.string.remote_call_failed,
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}
				}.execute();
			}
		});

		// 取消
		updateOrderBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_pay_way);
		GrouponApplication.getInstance().addActivity(this);
		initUi();
		new MyAccountTask().execute();
	}

	/**
	 * Builds the dialog once and reuses it for both the account load and the order check; it is
	 * cancelable, and cancelling it only hides it without stopping the task.
	 */
	private ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.load_info_dialog_message));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			progressDialog = pd;
		}
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Expects showProgressDialog to have run first, since progressDialog is null until then.
	 */
	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * Loads the account for the stored email and password, shows its fund and valid amounts, and
	 * also stores the account in the user field.
	 */
	private class MyAccountTask extends AsyncTask<Void, Void, User> {
		private static final String TAG = "MyAccountTask";
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			showProgressDialog();

		}

		@Override
		protected void onPostExecute(User user) {
			try {
				if (user != null) {
					fundAccountTv.setText(user.getFundAccount() + "");
					validAccountTv.setText(user.getValidAccount() + "");
				} else {
					// A null user, from an exception or a null reply, is reported through mReason,
					// which stays null in the second case.
					NotificationsUtil.ToastReasonForFailure(
							ChoosePayWayActivity.this, mReason);
				}
			} finally {
				dismissProgressDialog();
			}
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
		protected User doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			try {
				user = groupon.myAccountInfo(Preferences.getEmail(sp),
						Preferences.getPassword(sp));
				return user;
			} catch (Exception e) {
				mReason = e;
				return null;
			}
		}
	}

	/**
	 * Receives the payer's result string in msg.obj; only what 1 is parsed, other messages reach
	 * only super.handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					closeProgress();
					BaseHelper.log(TAG, strRet);

					try {
						// 获取交易状态码（跳过开头的 "resultStatus={"）和 memo
						String memo = "memo=";
						// For a result such as resultStatus={9000};memo={...};result={...},
						// tradeStatus is 9000, cut between index 14 and the start of "};memo=".
						String tradeStatus = strRet.substring(14,
								strRet.indexOf("};memo="));
						// The memo runs from just after "memo={" to just before "};result=": the
						// +1 skips the opening brace and the -1 drops the closing one, so
						// memo={done};result= gives done.
						int imemoStart = strRet.indexOf("memo=");
						imemoStart += memo.length();
						int imemoEnd = strRet.indexOf(";result=");
						memo = strRet.substring(imemoStart + 1, imemoEnd - 1);

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						// checkSign returning 1 means the signature failed; any other value goes
						// on to the trade status check.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper
									.showDialog(
											ChoosePayWayActivity.this,
											"提示",
											getResources().getString(
													R.string.check_sign_failed),
											android.R.drawable.ic_dialog_alert);
						} else {// 验签成功。验签成功后再判断交易状态码
							// Status 9000 opens the success screen and finishes this one, so going
							// back does not return to the payment choice.
							if ("9000".equals(tradeStatus)) {
								Intent mIntent = new Intent(
										ChoosePayWayActivity.this,
										PaySuccessActivity.class);
								startActivity(mIntent);
								finish();
							} else {
								AlertDialog.Builder tDialog = new AlertDialog.Builder(
										ChoosePayWayActivity.this);
								tDialog.setTitle("提示");
								tDialog.setMessage(memo);
								tDialog.setPositiveButton(R.string.Ensure,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										});
								tDialog.show();
							}
						}

					} catch (Exception e) {
						// Parsing fails when a marker is missing, since indexOf gives -1 and
						// substring throws; the raw result string is then shown as is.
						e.printStackTrace();
						BaseHelper.showDialog(ChoosePayWayActivity.this, "提示",
								strRet, R.drawable.infoicon);
					}
				}
					break;
				}

				super.handleMessage(msg);

			} catch (Exception e) {
				// A leftover exception, such as from a msg.obj that is not a String, is only
				// printed.
				e.printStackTrace();
			}
		}
	};

	/**
	 * the Alixpay asyncTask.
	 * 
	 */
	private class AlipayTask extends AsyncTask<Void, Void, Order> {
		private static final String TAG = "AlipayTask";
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Order order) {
			if (order != null) {
				Intent mIntent = new Intent(ChoosePayWayActivity.this,
						PaySuccessActivity.class);
				startActivity(mIntent);
			} else {
				NotificationsUtil.ToastReasonForFailure(
						ChoosePayWayActivity.this, mReason);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Order doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			Order order = null;
			try {
				order = groupon.alipayTrade(Preferences.getEmail(sp),
						Preferences.getPassword(sp), orderId);
			} catch (Exception e) {
				mReason = e;
			}
			return order;
		}
	}

	/**
	 * Turns a dialog cancel into a back key press on the given activity; with this activity,
	 * onKeyDown finishes it, and the null event is fine there because only keyCode is read.
	 */
	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * Dismisses the payment dialog at most once: after the first call mProgress is null, so later
	 * calls do nothing; exceptions from dismiss are printed, not thrown.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back finishes the activity and reports the key as handled; every other key returns false
	 * without reaching super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseHelper.log(TAG, "onKeyDown back");
		} else {
			return false;
		}
		finish();
		return true;
	}

	/**
	 * Dismisses a payment dialog still showing when the activity is destroyed, the same way
	 * closeProgress does.
	 */
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
