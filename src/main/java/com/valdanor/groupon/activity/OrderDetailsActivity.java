/*
 * Order-confirmation screen for the Production passed under PRO_KEY: it shows the product, keeps a
 * quantity within the product's per-user limit with a live total, and switches between buying for
 * yourself and buying for a friend. The purchase button checks the inputs of whichever mode is
 * visible. If no user id is stored it opens the login screen. Otherwise it saves the phone number
 * to preferences and runs one of two AsyncTasks that book the order. On success the payment-choice
 * screen is opened with the order id, quantity and phone. The tasks share pro, sp, orderId and one
 * reused progress dialog with the activity.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.Order;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.utils.AsyncImageLoader;
import com.valdanor.groupon.utils.CommonUtils;
import com.valdanor.groupon.utils.NotificationsUtil;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderDetailsActivity extends Activity {
	public final static boolean DEBUG = false;
	public final static String TAG = "OrderDetailsActivity";
	public static final String PRO_KEY = "com.valdanor.groupon.models.pro";
	private Button forOwnBtn;
	private Button forFriendBtn;
	private TextView areaTv;// 商圈
	private TextView boughtTv;// 已团购
	private TextView currentPriceTv;// 现价
	private TextView originalPriceTv;// 原价
	private LinearLayout forFriendLl;// 给朋友购买布局
	private RelativeLayout forOwnRl; //给自己购买布局
	private EditText friendMobileEt;// 手机号码
	private EditText mobileEt;
	private EditText yourNameEt;// 你的姓名
	private EditText yourAwayEt;// 赠言
	private TextView mobileTv;
	private EditText numberEt;// 数量数目输入
	private SharedPreferences sp;
	private Production pro; // 产品实体
	private TextView proNameTv; // 产品名字
	private TextView unitPriceTv; // 单价
	private TextView shouldTotalPriceTv; // 产品总价
	private Button sureBuyIb; // 确定购买按钮
	private Button numberAddBtn;
	private Button numberSubBtn;
	private Button phoneEditBtn;
	private ImageView smallpicTv; // 小图
	/**
	 * Set by whichever booking task last succeeded; the friend task sends its current value, which
	 * is null until an order has been booked in this activity instance.
	 */
	private String orderId;
	private Context context = OrderDetailsActivity.this;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		GrouponApplication.getInstance().addActivity(this);
		ensureUi();
	}

	private void ensureUi() {
		// Every later step reads pro without a null check, so the starting intent must carry a
		// Production under PRO_KEY.
		pro = (Production) getIntent().getSerializableExtra(PRO_KEY);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		proNameTv = (TextView) findViewById(R.id.pro_name);
		numberEt = (EditText) findViewById(R.id.number);
		unitPriceTv = (TextView) findViewById(R.id.unit_price);
		shouldTotalPriceTv = (TextView) findViewById(R.id.should_total_price);
		smallpicTv = (ImageView) findViewById(R.id.smallpic);
		forFriendBtn = (Button) findViewById(R.id.for_friend);
		forOwnBtn = (Button) findViewById(R.id.for_own);
		sureBuyIb = (Button) findViewById(R.id.sure_buy);
		mobileEt = (EditText) findViewById(R.id.mobile);
		numberAddBtn = (Button) findViewById(R.id.add_btn);
		numberSubBtn = (Button) findViewById(R.id.sub_btn);
		phoneEditBtn = (Button) findViewById(R.id.phone_edit_btn);
		boughtTv = (TextView) findViewById(R.id.bought);
		areaTv = (TextView) findViewById(R.id.area);
		currentPriceTv = (TextView) findViewById(R.id.current_price);
		originalPriceTv = (TextView) findViewById(R.id.original_price);
		mobileTv = (TextView) findViewById(R.id.mobile_tv);
		forFriendLl = (LinearLayout)findViewById(R.id.for_friend_ll);
		forOwnRl = (RelativeLayout)findViewById(R.id.for_own_rl);
		friendMobileEt = (EditText) findViewById(R.id.friend_mobile);
		yourNameEt = (EditText)findViewById(R.id.your_name);
		yourAwayEt = (EditText)findViewById(R.id.your_away);
		// A locally stored mobile is preferred over a server mobile; either is shown in the label
		// and pre-fills the edit field. The literal string "null" counts as no number.
		if (Preferences.getMobile(sp) != null
				&& !"".equals(Preferences.getMobile(sp))
				&& !"null".equals(Preferences.getMobile(sp))) {
			mobileTv.setText(Preferences.getMobile(sp));
			mobileEt.setText(Preferences.getMobile(sp));
		} else if (Preferences.getServerMobile(sp) != null
				&& !"".equals(Preferences.getServerMobile(sp))
				&& !"null".equals(Preferences.getServerMobile(sp))) {
			mobileTv.setText(Preferences.getServerMobile(sp));
			mobileEt.setText(Preferences.getServerMobile(sp));
		} else {
			mobileTv.setVisibility(View.GONE);
			mobileEt.setVisibility(View.VISIBLE);
		}
		numberAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = numberEt.getText().toString();
				try {
					// Increments only while below the user limit; a null limit means no limit. Empty
					// or non-numeric text is swallowed, so the tap does nothing.
					if (pro.getUserMaxLimit() == null || Integer.parseInt(num) < pro.getUserMaxLimit()) {
						numberEt.setText(Integer.parseInt(num) + 1 + "");
					}
				} catch (Exception e) {

				}

			}
		});

		numberSubBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String num = numberEt.getText().toString();
				try {
					// The count never drops below 1: "1" stays "1", and text that does not parse
					// is ignored by the catch.
					if (Integer.parseInt(num) > 1) {
						numberEt.setText(Integer.parseInt(num) - 1 + "");
					}
				} catch (Exception e) {

				}

			}
		});

		sureBuyIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visible layout, set by the two tab buttons, decides which flow runs: own
				// purchase here, friend purchase in the else branch.
				if (forOwnRl.getVisibility() == View.VISIBLE) {
					String msg = null;
					// Accepts exactly 11 digits starting with 13, 15 or 18, for example
					// 13812345678; a 10-digit or 12-digit number fails.
					String regExp = "^(13|15|18)[0-9]{9}$";
					Pattern p = Pattern.compile(regExp);
					Matcher m = p.matcher(((mobileEt
							.getText().toString()).trim()));
					// Checks run in order (quantity, empty phone, phone format), and only the
					// first failing message is shown.
					if (numberEt.getText() == null
							|| "".equals(numberEt.getText().toString().trim())
							|| "0".equals(numberEt.getText().toString().trim()) || numberEt
							.getText().length() == 0) {
						msg = "数量不能为空或为0";
					} else {
						if (mobileEt.getText() == null
								|| "".equals(mobileEt.getText().toString()
										.trim())
								|| mobileEt.getText().length() == 0) {
							msg = "手机号不能为空";
						} else if (!m.find()) {
							msg = "手机格式不正确";
						}
					}
					if (msg != null) {
						NotificationsUtil.ToastReasonForNomal(
								OrderDetailsActivity.this, msg);
					} else {
						// A missing or zero user id counts as logged out; the login screen is
						// opened and no booking task is started.
						if (Preferences.getUserId(sp) == null
								|| Preferences.getUserId(sp) == 0) {
							Intent intent = new Intent(OrderDetailsActivity.this,
									LoginActivity.class);
							startActivity(intent);
						} else {
							try {
								// Saving the own mobile here is what lets the next visit pre-fill
								// the label and field. A storage failure is only printed, and
								// booking still goes ahead.
								Preferences.storeMobile(sp.edit(), mobileEt
										.getText().toString());
							} catch (GrouponException e) {
								e.printStackTrace();
							}
							new BookOrderTask().execute();
						}
					}
				}else{
					String msg = null;
					String regExp = "^(13|15|18)[0-9]{9}$";
					Pattern p = Pattern.compile(regExp);
					Matcher m = p.matcher(((friendMobileEt
							.getText().toString()).trim()));
					if (numberEt.getText() == null
							|| "".equals(numberEt.getText().toString().trim())
							|| "0".equals(numberEt.getText().toString().trim()) || numberEt
							.getText().length() == 0) {
						msg = "数量不能为空或为0";
					} else {
						if (friendMobileEt.getText() == null
								|| "".equals(friendMobileEt.getText().toString()
										.trim())
								|| friendMobileEt.getText().length() == 0) {
							msg = "手机号不能为空";
						} else if (!m.find()) {
							msg = "手机格式不正确";
						}else if(yourNameEt.getText().toString().length()>10){
							msg = "姓名长度最大为10个字符";
						}else if(yourAwayEt.getText().toString().length()>30){
							msg = "赠言长度最大为30个字符";
						}
					}
					if (msg != null) {
						NotificationsUtil.ToastReasonForNomal(
								context, msg);
					} else {
						if (Preferences.getUserId(sp) == null
								|| Preferences.getUserId(sp) == 0) {
							Intent intent = new Intent(context,
									LoginActivity.class);
							startActivity(intent);
						} else {
							try {
								// The friend's number is stored apart from the own mobile, which
								// pre-fills the own-purchase field.
								Preferences.storeFriendMobile(sp.edit(), friendMobileEt
										.getText().toString());
							} catch (GrouponException e) {
								e.printStackTrace();
							}
							new BookOrderTaskForFriend().execute();
						}
					}
				}
	
			}
		});

		forFriendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab shows its own layout, hides the other and swaps both button backgrounds
				// to mark the active tab.
				forFriendLl.setVisibility(View.VISIBLE);
				forFriendBtn.setBackgroundResource(R.drawable.bgsong_tab12);
				forOwnRl.setVisibility(View.GONE);
				forOwnBtn.setBackgroundResource(R.drawable.bgsong_tab02);
			}
		});
		forOwnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forOwnRl.setVisibility(View.VISIBLE);
				forOwnBtn.setBackgroundResource(R.drawable.bgsong_tab01);
				forFriendLl.setVisibility(View.GONE);
				forFriendBtn.setBackgroundResource(R.drawable.bgsong_tab11);
			}
		});
		/**
		 * 产品详情
		 */
		numberEt.setText("1");
		proNameTv.setText(pro.getName());
		unitPriceTv.setText(pro.getCurrentPrice().toString());
		currentPriceTv.setText(pro.getCurrentPrice().toString());
		shouldTotalPriceTv.setText(pro.getCurrentPrice().toString());
		areaTv.setText(pro.getTradingArea());
		originalPriceTv.setText(CommonUtils.getDeleteLine(pro
				.getOriginalPrice().toString()));
		boughtTv.setText(pro.getSaleQuantity().toString());
		// 图片
		String imageUrl = pro.getMiddleImg();
		if (imageUrl != null && !"".equals(imageUrl)) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			// The URL tag lets the callback locate this ImageView later; a loaded image is applied
			// only if the view still carries that tag.
			smallpicTv.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) smallpicTv
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// loadDrawable returns a cached drawable at once or null; on null the placeholder
			// shows until the callback delivers the image.
			if (null == cachedImage) {
				smallpicTv.setImageResource(R.drawable.nopic);
			} else {
				smallpicTv.setImageDrawable(cachedImage);
			}
		}
		numberEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recomputes the total on every edit: empty text or "." shows "0.0", and otherwise
				// the total is quantity times current price.
				String str = "";
				if (s != null) {
					str = s.toString();
				}
				if (!"".equals(str) && str != null && !".".equals(str)) {
					Long num;
					try {
						num = Long.parseLong(str.toString());
					} catch (NumberFormatException e) {
						// No whole number a long holds (too many digits, say): taken as above any
						// limit, so it is clamped below.
						num = Long.MAX_VALUE;
					}
					if (pro.getUserMaxLimit() != null
							&& num > pro.getUserMaxLimit()) {
						// Rewriting the text fires this watcher again with the clamped value,
						// which is no longer above the limit, so the recursion stops after one
						// round. Example: limit 5 and typed "12" gives "5" and a total of 5 times
						// the price.
						num = pro.getUserMaxLimit();
						numberEt.setText(num.toString());
					}
					// Pattern ",###.0" groups thousands and keeps one decimal: 3 × 12.5 gives
					// "37.5", and 1000 × 2 gives "2,000.0".
					DecimalFormat df = new DecimalFormat(",###.0");
					shouldTotalPriceTv.setText((df.format(num
							* pro.getCurrentPrice().doubleValue()))
							+ "");
				} else {
					shouldTotalPriceTv.setText("0.0");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		phoneEditBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the read-only label for the editable field, seeding it with the label's
				// text.
				mobileTv.setVisibility(View.GONE);
				mobileEt.setText(mobileTv.getText());
				mobileEt.setVisibility(View.VISIBLE);

			}
		});
		mobileEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus the field's text is copied back into the label and the label is
				// shown again. The hidden field keeps its text, and the own-purchase booking reads
				// that text.
				if (!hasFocus) {
					mobileEt.setVisibility(View.GONE);
					mobileTv.setText(mobileEt.getText());
					mobileTv.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	/**
	 * Books an own-purchase order: the dialog is shown before the request, the request runs in the
	 * background, and the payment screen or a failure toast follows on the UI thread.
	 */
	private class BookOrderTask extends AsyncTask<Void, Void, Order> {
		private final static boolean DEBUG = OrderDetailsActivity.DEBUG;
		private final static String TAG = "BookOrderTask";

		private Exception mReason;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Order order) {
			// A null order means doInBackground caught an exception, which is held in mReason for
			// the failure toast.
			if (order != null) {
				orderId = order.getId().toString();
				Intent mIntent = new Intent(OrderDetailsActivity.this,
						ChoosePayWayActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(PRO_KEY, pro);
				mIntent.putExtras(mBundle);
				mIntent.putExtra("orderId", orderId);
				// Parsed again here without a guard; validation before the task rejected empty and
				// "0" quantities.
				mIntent.putExtra("buyNumber",
						Long.parseLong(numberEt.getText().toString()));
				 mIntent.putExtra("phone", mobileEt.getText().toString().trim());
				startActivity(mIntent);
			} else {
				NotificationsUtil.ToastReasonForFailure(
						OrderDetailsActivity.this, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}

		@Override
		protected Order doInBackground(Void... params) {
			Order order = null;
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			try {
				// Own purchase sends "0" in the fourth argument and nulls for the name and message
				// fields, with the own mobile as the phone.
				order = groupon.bookOrder(Preferences.getEmail(sp),
						Preferences.getPassword(sp),
						Preferences.getCityName(sp), pro.getId().toString(),
						"0", numberEt.getText().toString().trim(),null,null,mobileEt.getText()
						.toString().trim(),null);
			} catch (Exception e) {
				// Any failure, including network or server errors, is turned into a null result so
				// that onPostExecute takes the toast branch.
				mReason = e;
				order = null;
			}
			return order;
		}
	}
	
	

/**
 * Same flow as BookOrderTask, but it sends the friend's phone, your name and message, and the
 * current orderId, and forwards the name and message to the payment screen.
 */
private class BookOrderTaskForFriend extends AsyncTask<Void, Void, Order> {
		private final static boolean DEBUG = OrderDetailsActivity.DEBUG;
		private final static String TAG = "BookOrderTask";

		private Exception mReason;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Order order) {
			if (order != null) {
				orderId = order.getId().toString();
				Intent mIntent = new Intent(context,
						ChoosePayWayActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(PRO_KEY, pro);
				mIntent.putExtras(mBundle);
				mIntent.putExtra("orderId", orderId);
				mIntent.putExtra("buyNumber",
						Long.parseLong(numberEt.getText().toString()));
				 mIntent.putExtra("phone", friendMobileEt.getText().toString().trim());
				 mIntent.putExtra("yourName", yourNameEt.getText().toString().trim());
				 mIntent.putExtra("yourAway", yourAwayEt.getText().toString().trim());
				startActivity(mIntent);
			} else {
				NotificationsUtil.ToastReasonForFailure(
						context, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}

		@Override
		protected Order doInBackground(Void... params) {
			Order order = null;
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			try {
				order = groupon.bookOrder(Preferences.getEmail(sp),
						Preferences.getPassword(sp),
						Preferences.getCityName(sp), pro.getId().toString(),
						"1", numberEt.getText().toString().trim(),yourNameEt.getText()
						.toString().trim(),yourAwayEt.getText()
						.toString().trim(),friendMobileEt.getText()
						.toString().trim(),orderId);
			} catch (Exception e) {
				mReason = e;
				order = null;
			}
			return order;
		}
	}
	
	/**
	 * Creates the dialog once and reuses it for every later booking; it is cancelable, so the user
	 * can close it with back.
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
		// Requires showProgressDialog to have run first, or progressDialog is still null; both
		// tasks call that in onPreExecute.
		progressDialog.dismiss();
	}

}
