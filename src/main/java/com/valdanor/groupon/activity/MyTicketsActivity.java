/*
 * Lists the user's tickets in a pull-to-refresh list, filtered by a state chosen from a radio
 * group, and lets the user ask for a ticket to be sent by SMS. initData resets paging and starts
 * LoadTicketsTask. That task reads the local database and fetches from the network when the cache
 * is missing, short of a page, or not refreshed today; its result replaces the adapter. A pull on
 * the list reloads, appends the next page through LoadMoreTicketsTask, or reports that no data is
 * left. The fields state, pageNo, isLastPage, tickets, the credentials, ticketId and SMStype are
 * shared between the UI thread and the background tasks.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.activity.adapter.MyticketsAdapter;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.Ticket;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.service.TicketService;
import com.valdanor.groupon.ui.RefreshListView;
import com.valdanor.groupon.utils.DateUtils;
import com.valdanor.groupon.utils.JSONUtils;
import com.valdanor.groupon.utils.NetUtil;
import com.valdanor.groupon.utils.NotificationsUtil;

import java.io.IOException;

/***
 * 已兑换的券
 * 
 */
public class MyTicketsActivity extends Activity {
	public static final String TAG = MyTicketsActivity.class.getSimpleName();
	public static final boolean DEBUG = false;
	/** 我的聚起账号 */
	private Button orderss_btn;
	/** 标签 */
	private RadioGroup mainGroup;
	private RefreshListView tickets_lv;
	private MyticketsAdapter myticketsAdapter;
	private Group<Ticket> tickets;
	private Group<Ticket> moreTickets;
	private Context context;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	private String email;
	private String password;
	/**
	 * Reset to false by initData and set by LoadMoreTicketsTask from whether the fetched page was
	 * full; the pull handler reads it to decide whether to request another page.
	 */
	private boolean isLastPage;
	/**
	 * Index of the last row before an append, captured in LoadMoreTicketsTask.onPreExecute so the
	 * list can scroll back to it afterwards.
	 */
	private int lastItem;
	/**
	 * Both are kept as text because they go straight into getTickets; pageSize is parsed as the
	 * full-page threshold of 10, and pageNo is incremented or decremented by parsing and
	 * re-concatenating.
	 */
	private String pageNo = "1";
	private String pageSize = "10";
	/**
	 * Null for the first radio button, otherwise "1", "2", "3" or "100"; passed unchanged to both
	 * the database query and the network request.
	 */
	private String state;
	String ticketId;//选中的ticket的id
	String SMStype;//发送短信的方式
	PopupWindow mPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tickets);
		context = this;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		GrouponApplication.getInstance().addActivity(this);// 加入Activity列表队列
		// Views must be looked up here before setUpListeners, which dereferences tickets_lv.
		iniUi();
		initData();
		setUpListeners();
	}

	private void iniUi() {
		orderss_btn = (Button) findViewById(R.id.myjuqi_orders);
		mainGroup = (RadioGroup) findViewById(R.id.main_radio);
		tickets_lv = (RefreshListView) findViewById(R.id.tickets);
		orderss_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyTicketsActivity.this.finish();
			}
		});
		mainGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button0:
					state = null;
					break;
				case R.id.radio_button1:
					state = "1";
					break;
				case R.id.radio_button2:
					state = "2";
					break;
				case R.id.radio_button3:
					state = "3";
					break;
				case R.id.radio_button4:
					state = "100";
					break;
				}
				// Every tab change reloads from page 1; a checkedId not listed above keeps the
				// previous state value.
				initData();
			}
		});
	}

	private void setUpListeners() {
		tickets_lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The one-second sleep runs off the UI thread; the decision below runs in
				// onPostExecute on the UI thread, after the delay.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (myticketsAdapter == null) {// the first page never loaded: load it now
							tickets_lv.onRefreshComplete();
							initData();
						} else if (!isLastPage) {// 是否是最后一页
							// For example "1" becomes "2"; LoadMoreTicketsTask reads this new
							// value, and rolls it back if the request throws.
							pageNo = (Integer.parseInt(pageNo) + 1) + "";
							new LoadMoreTicketsTask().execute();
						} else {
							Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT)
									.show();
							tickets_lv.onRefreshComplete();
						}
					}
				}.execute();
			}
		});
	}

	private void initData() {
		// Credentials are re-read from preferences on every reload, so a changed login takes
		// effect on the next tab switch.
		email = Preferences.getEmail(sp);
		password = Preferences.getPassword(sp);
		// a new first page: the list is replaced, not extended
		pageNo = "1";
		isLastPage = false;
		new LoadTicketsTask().execute();
	}

	private ProgressDialog showProgressDialog() {
		// Reuses the existing dialog if one is open; dismissProgressDialog clears the field, so
		// the next call after a dismissal builds a new one.
		ProgressDialog pd = progressDialog;
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.load_info_dialog_message));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			progressDialog = pd;
		}
		progressDialog.show();
		return progressDialog;
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	//弹出选择的提示框
	private void showPopWin() {
		View popunwindwow = View.inflate(context, R.layout.smstype_select_layout, null); 
		LinearLayout sendYards = (LinearLayout)popunwindwow.findViewById(R.id.send_yards); //使用短信的形式发送
		LinearLayout sendAddress = (LinearLayout)popunwindwow.findViewById(R.id.send_address); //将地址发布到短信中
		LinearLayout sendDetail = (LinearLayout)popunwindwow.findViewById(R.id.send_detail); //将券的详细信息发布到短信中
		ImageView close_pop = (ImageView)popunwindwow.findViewById(R.id.close_pop);//关闭弹出层
		mPopupWindow = new PopupWindow(popunwindwow, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT); 
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationFade);
		mPopupWindow.update();
		// The popup fills the screen and is anchored to the ticket list at the centre; the button
		// handlers below are attached after it is shown.
		mPopupWindow.showAtLocation(tickets_lv,Gravity.CENTER, 0, 0);
		
		sendYards.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The three options map to SMStype "0" (this one), "2" (address) and "1" (detail);
				// ticketId was set by the adapter callback before the popup opened.
				SMStype = "0";
				new SendSMSTask().execute();
				mPopupWindow.dismiss();
			}
		});
		sendAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SMStype = "2";
				new SendSMSTask().execute();
				mPopupWindow.dismiss();
			}
		});
		sendDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SMStype = "1";
				new SendSMSTask().execute();
				mPopupWindow.dismiss();
			}
		});
		close_pop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back with the popup open closes only the popup; otherwise normal back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow != null
				&& mPopupWindow.isShowing()) { 
			mPopupWindow.dismiss(); 
			return false; 
		} else { 
			return super.onKeyDown(keyCode, event); 
		} 
	} 
	// 获取
	private class LoadTicketsTask extends AsyncTask<Void, Void, Boolean> {
		Exception mReason;

		@Override
		protected Boolean doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			TicketService ts = new TicketService(context);

			try {
				ts.getWritableDatabase();
				// Query the cached tickets for the current state first.
				tickets = ts.getTicketsByState(state);

				String runDate = Preferences.getRunDate(sp);
				boolean isTheSameDay = DateUtils.getNow("yyyy-MM-dd").equals(
						runDate);
				// 1.数据库中没有则获取网络数据
				// 2.数据库有数据，但是不是当天的1,2,3,4...那么获取更新后的数据
				if (tickets == null
						|| (tickets.size() < Integer.parseInt(pageSize))
						|| !isTheSameDay) {// 获取网络数据
					// The network result replaces the cached group; pageNo is "1" here because
					// initData resets it before starting this task.
					tickets = groupon.getTickets(state, pageNo, email, password);
					// 保存至数据库
					if (tickets != null && tickets.size() > 0) {
						// Only a non-empty result is stored, through the duplicate-avoiding save.
						ts.saveTicketsNoRepeat(tickets);
					}
					if (!isTheSameDay) {
						// 存储最后更新的日期
						SharedPreferences.Editor editor = sp.edit();
						Preferences.storeRunDate(editor,
								DateUtils.getNow("yyyy-MM-dd"));
					}
				}
				// Success is reported even when the network returned null or an empty group; the
				// adapter then receives that value.
				return true;
			} catch (GrouponException e) {
				mReason = e;
				e.printStackTrace();
			} catch (IOException e) {
				mReason = e;
				e.printStackTrace();
			} finally {
				// Runs on both success and failure so the database is always closed.
				ts.close();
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
				super.onPostExecute(result);
				// A new adapter is built for every load, so the list is replaced rather than
				// extended; the callback routes a row's send action to the SMS popup.
				myticketsAdapter = new MyticketsAdapter(context, tickets_lv, new MyticketsAdapter.SendSMS() {
					@Override
					public void send(String id) {
						ticketId = id;
						showPopWin();
					}
				});
				myticketsAdapter.setTickets(tickets);
				myticketsAdapter.notifyDataSetChanged();
				tickets_lv.setAdapter(myticketsAdapter);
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

	 // 获取更多
	private class LoadMoreTicketsTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		/**
		 * Resolved when the task object is created, which happens on the UI thread in the pull
		 * handler.
		 */
		GrouponApplication ga = (GrouponApplication) getApplication();

		@Override
		protected Boolean doInBackground(Void... params) {
			Groupon groupon = ga.getGroupon();
			try {
				moreTickets = groupon.getTickets(state, pageNo, email, password);
				// A full page (10 or more) means more pages may follow; a short or empty one is the last.
				if (moreTickets != null && moreTickets.size() >= Long.parseLong(pageSize)) {// 满一页，说明不是最后一页
					isLastPage = false;
				} else {
					isLastPage = true;
				}
				// A null or empty page returns false without setting mReason, so onPostExecute
				// only ends the refresh; pageNo stays advanced and isLastPage is already true, so
				// the next pull shows "没有更多数据".
				if (moreTickets != null && moreTickets.size() > 0) {
					TicketService ts = new TicketService(context);
					ts.getWritableDatabase();
					ts.saveTicketsNoRepeat(moreTickets);
					ts.close();
					return true;
				}
			} catch (Exception e) {
				mReason = e;
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			// Captured before the append, e.g. 10 rows give 9, so the list can return to the
			// previous last row.
			lastItem = tickets.size() - 1;// 当前最后一项的Position
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// 将更多的数据适配至适配器
				super.onPostExecute(result);
				// The new page is appended to the same group the adapter already holds, then the
				// adapter is told to redraw.
				tickets.addAll(moreTickets);
				myticketsAdapter.setTickets(tickets);
				myticketsAdapter.notifyDataSetChanged();
				tickets_lv.onRefreshComplete();
				//重新定位此时的最后一项的位置
				tickets_lv.setSelection(lastItem);

			} else {
				// Nothing was appended; the header goes back to rest so the list can be pulled again.
				tickets_lv.onRefreshComplete();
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

	private class SendSMSTask extends AsyncTask<Void, Void, Boolean> {
		Exception mReason;
		String msg;
		@Override
		protected Boolean doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			try {
				// 判断网络
				if (!NetUtil.checkNet(context)) {
					throw new GrouponException("网络连接失败，请检查！");
				}
				// msg holds whatever JSONUtils.consume extracts from the server response; it may
				// be null, which onPostExecute handles with a fixed text.
				msg = JSONUtils.consume(groupon.sendSMS(email, password, ticketId, SMStype));
			} catch (Exception e) {
				mReason = e;
			}
			// A failed network check reports its own reason. Otherwise a null msg shows the fixed
			// failure text.
			return !(mReason instanceof GrouponException);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// result is false only when a GrouponException was caught, including the failed
			// network check above.
			if (result) {
				if(msg != null){
					NotificationsUtil.ToastReasonForNomal(context, msg);
				}else{
					NotificationsUtil.ToastReasonForNomal(context,
							"发送失败,请登录网站或联系客服");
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
}
