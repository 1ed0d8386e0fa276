/*
 * Shows the signed-in user's orders, filtered by a state chosen with radio buttons. Orders are
 * paged with pull-to-refresh and can be cancelled one at a time. Views are only wired, and data
 * only loaded, when the receiver registered for BROADCAST_ORDERS invokes its callback. Fields
 * shared by the tasks drive every load: state, pageNo, isLastPage, orders, email and password.
 * initData always starts a fresh first page, while LoadMoreOrdersTask appends the next page to
 * orders. Two back presses within two seconds exit the application.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.activity.adapter.MyordersAdapter;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.MyOrder;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.reciever.LogonReciever;
import com.valdanor.groupon.service.MyOrderService;
import com.valdanor.groupon.ui.RefreshListView;
import com.valdanor.groupon.utils.DateUtils;
import com.valdanor.groupon.utils.JSONUtils;
import com.valdanor.groupon.utils.NetUtil;
import com.valdanor.groupon.utils.NotificationsUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyOrdersActivity extends Activity {
	public static final String TAG = "MyTicketsActivity";
	public static final boolean DEBUG = false;
	private RadioGroup mainGroup;
	/**
	 * Null means no state filter; the radio buttons otherwise set it to the string "0", "4" or
	 * "100", which is passed unchanged to both the local query and the server request.
	 */
	private String state;
	private ProgressDialog progressDialog;
	private RefreshListView orders_lv;
	private MyordersAdapter myordersAdapter;
	private Context context;
	private Group<MyOrder> orders;
	private SharedPreferences sp;
	private String email;
	private String password;
	public static final String BROADCAST_ORDERS = "com.valdanor.orders";
	Timer tExit = new Timer();
	private Boolean isExit = false;
	private String orderId;
	/**
	 * Both paging values are kept as strings and parsed for arithmetic; pageSize is also the
	 * threshold below which a page counts as short.
	 */
	private String pageSize = "10";
	private String pageNo = "1";
	/**
	 * Index of the last row shown before an append, used to scroll back to it once the new rows
	 * are in.
	 */
	private int lastItem;
	private boolean isLastPage;
	private Group<MyOrder> moreOrders;
	private String offset;
	private Button myjuqi_tickets;
	private LogonReciever reciever;

   
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders);
		context = this;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		(GrouponApplication.getInstance()).addActivity(this);
		// Nothing is set up in onCreate itself: until this callback runs, the list has no adapter
		// and the buttons have no listeners.
		reciever = new LogonReciever(new LogonReciever.OnReceive() {

			@Override
			public void onReceive() {
				iniUi();
				setUpListeners();
			}
		});
		IntentFilter intentFilter = new IntentFilter(BROADCAST_ORDERS);
		registerReceiver(reciever, intentFilter);

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; cancelling the timer also ends its background
		// thread.
		unregisterReceiver(reciever);
		tExit.cancel();
		super.onDestroy();
	}

	private void iniUi() {
		// Credentials are re-read each time the callback runs and are then used by every request
		// in this activity.
		email = Preferences.getEmail(sp);
		password = Preferences.getPassword(sp);
		mainGroup = (RadioGroup) findViewById(R.id.main_radio);
		orders_lv = (RefreshListView) findViewById(R.id.orders);
		myjuqi_tickets = (Button) findViewById(R.id.myjuqi_tickets);
		
		myjuqi_tickets.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(context,MyTicketsActivity.class);
					startActivity(intent);
			}
			
		});
		
		mainGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final RadioGroup group,
							final int checkedId) {
						// Each selection resets paging to page 1 and reloads, replacing the list
						// rather than appending to it.
						switch (checkedId) {
						case R.id.radio_button0:
							//查询的时候不控制状态。
							state = null;
							break;
						case R.id.radio_button1:
							state = 0+"";
							break;
						case R.id.radio_button2:
							state = 4+"";
							break;
						case R.id.radio_button3:
							state = 100+"";
							break;
						}
						initData();
					}

				});
		initData();
	}

	private void setUpListeners() {
		// pulling the list loads the next page
		orders_lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// This delay runs on the worker thread, so the refresh header stays
							// visible for about a second without blocking the UI.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (myordersAdapter == null) {// the first page never loaded: load it now
							orders_lv.onRefreshComplete();
							initData();
						} else if (!isLastPage) {
							// The page number is advanced before loading; LoadMoreOrdersTask steps
							// it back if the request throws.
							pageNo = (Integer.parseInt(pageNo)+1)+"";
							new LoadMoreOrdersTask().execute();
						} else {
							Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT)
									.show();
							orders_lv.onRefreshComplete();
						}
					}
				}.execute();
			}
		});
	}

	private void initData() {
		// a new first page: the list is replaced, not extended
		pageNo = "1";
		isLastPage = false;
		new LoadOrdersTask().execute();
	}

	/**
	 * Reuses the one shared dialog while it exists; dismissProgressDialog nulls it, so the next
	 * call builds a new one.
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

	private void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result returned to this activity reloads from page 1, whatever the request or result
		// code.
		initData();
	}

	private class LoadOrdersTask extends AsyncTask<Void, Void, Boolean> {

		Exception mReason;
		GrouponApplication ga = (GrouponApplication) getApplication();

		@Override
		protected Boolean doInBackground(Void... params) {
			Groupon groupon = ga.getGroupon();
			MyOrderService ms = new MyOrderService(context);
			try {
				// The service is opened before the query and closed in the finally block on every
				// path, including when a network call throws.
				ms.getWritableDatabase();
				//查询数据库记录
				orders = ms.getOrdersByState(state);
				String runDate = Preferences.getRunDate(sp);
				boolean isTheSameDay = DateUtils.getNow("yyyy-MM-dd").equals(runDate)? true:false;
				// Local rows are used as they are unless one of three things holds: the query
				// returned null, it returned fewer rows than pageSize, or the stored run date is
				// not today. For example, 12 cached rows on the same day skip the network, while 7
				// rows trigger a server fetch whose result replaces orders.
				if (orders == null						// not exists
						|| orders.size()<Integer.parseInt(pageSize)
						|| !isTheSameDay // the date has changed
				) {
					orders = groupon.getOrders(state, pageNo, email, password);
					if (orders != null && orders.size() > 0) {
						ms.saveOrdersNoRepeat(orders);
					}
					//判断是否是同一天
					if (!isTheSameDay) {
						// The run date is written only after getOrders returns; if it throws, the
						// date stays old and the next load fetches again.
						Preferences.storeRunDate(sp.edit(),
								DateUtils.getNow("yyyy-MM-dd"));
					}
				}
				return true;

			} catch (final GrouponException e) {
				mReason = e;
				e.printStackTrace();
			} catch (final IOException e) {
				mReason = e;
				e.printStackTrace();
			} finally {
				ms.close();
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Each successful load builds a new adapter and sets it on the list, discarding any
			// rows added earlier by paging.
			if (success) {
				super.onPostExecute(success);
				myordersAdapter = new MyordersAdapter(context, orders_lv,
						new MyordersAdapter.BtnDelOrderClick() {

							@Override
							public void onclick(final Long id) {
								// The id is passed through the orderId field, which
								// CancelOrderTask reads in the background.
								orderId = id.toString();
								new CancelOrderTask().execute();
							}
						});
				myordersAdapter.setOrders(orders);
				myordersAdapter.notifyDataSetChanged();
				orders_lv.setAdapter(myordersAdapter);
			} else if (mReason != null){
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
			dismissProgressDialog();
		}
	}

	private class CancelOrderTask extends AsyncTask<Void, Void, Boolean> {

		Exception mReason;
		String msg;

		@Override
		protected Boolean doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			try {
				if (!NetUtil.checkNet(context)) {
					throw  new GrouponException("网络连接失败，请检查！");
				} 
				msg = JSONUtils.consume(groupon.cancelOrder(email, password,
						orderId));

			} catch (Exception e) {
				mReason = e;
			}
			// A failed network check reports its own reason. Otherwise the outcome is carried by msg:
			// a message triggers a reload, and null shows the generic failure text.
			return !(mReason instanceof GrouponException);

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				if (msg != null) {
					NotificationsUtil.ToastReasonForNomal(context, msg);
					// After a cancel, the list is reloaded from page 1 so that it shows the
					// server's updated state.
					initData();
				} else {
					NotificationsUtil.ToastReasonForNomal(context, "取消订单失败,请登录网站或联系客服");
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
			dismissProgressDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press only warns and arms a 2000 ms timer that clears the flag; a second
			// press inside that window calls exitApp.
			if (isExit == false) {
				isExit = true;
				Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_SHORT).show();
				// A TimerTask instance can be scheduled only once, so each warning schedules a new one.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				(GrouponApplication.getInstance()).exitApp();
				return true;
			}
		}
		return false;
	}

	private class LoadMoreOrdersTask extends AsyncTask<Void, Void, Boolean> {

		private Exception mReason;
		private GrouponApplication ga = (GrouponApplication) getApplication();

		@Override
		protected Boolean doInBackground(Void... params) {
			Groupon groupon = ga.getGroupon();
			try {
				moreOrders = groupon.getOrders(state, pageNo, email,
						password);
				// A page shorter than pageSize, or a null page, ends paging. With pageSize 10, a
				// page of 10 rows keeps isLastPage false and a page of 6 sets it true.
				if (moreOrders == null
						|| moreOrders.size() < Long.parseLong(pageSize)) {
					isLastPage = true;
				} else
					isLastPage = false;
				// Only a page with rows returns true; an empty page returns false with no reason,
				// so no toast is shown and pageNo keeps its increment.
				if (moreOrders != null && moreOrders.size() > 0) {
					MyOrderService ms = new MyOrderService(context);
					ms.getWritableDatabase();
					ms.saveOrdersNoRepeat(moreOrders);
					ms.close();
					return true;
				}

			} catch (final Exception e) {
				mReason = e;
			} 
			return false;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request and needs orders to be non-null. For
			// example, 10 rows give lastItem 9, which keeps the old last row in view after the
			// append.
			lastItem = orders.size() - 1;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				super.onPostExecute(success);
				// New rows are appended to the in-memory list; the adapter is reused, unlike
				// LoadOrdersTask, which creates a new one.
				orders.addAll(moreOrders);

				myordersAdapter.setOrders(orders);
				myordersAdapter.notifyDataSetChanged();
				orders_lv.onRefreshComplete();
				orders_lv.setSelection(lastItem);
			} else {
				// Nothing was appended; the header goes back to rest so the list can be pulled again.
				orders_lv.onRefreshComplete();
				if (mReason != null) {
					pageNo = (Integer.parseInt(pageNo) - 1) + "";// the next pull asks for this page again
					NotificationsUtil.ToastReasonForFailure(context, mReason);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
