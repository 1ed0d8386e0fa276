/*
 * Shows today's deals for one city as a paged list, with drop-down filters for category, area and
 * sort order, pull-to-load of further pages, and a check for a newer app build.
 * LoadProductionsTask fills the list from the local ProductionService cache, and goes to the
 * remote client when the cache is empty, the stored run date is not today, or a refresh was asked
 * for. LoadMoreProductionsTask appends the next page. Both tasks read the shared filter fields
 * (assort, isTopAssort, area, isCountry, sortBy, pageNo), so a selection must set them before
 * executeLoadProductionsTask runs. One PopupWindow holding two lists serves all three filters, and
 * CheckUpdataTask fetches version data, downloads a package and installs it only when its
 * signatures match the installed app.
 */
package com.valdanor.groupon.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.activity.adapter.AreaAdapter;
import com.valdanor.groupon.activity.adapter.CategoryAdapter;
import com.valdanor.groupon.activity.adapter.OnMenubarClick;
import com.valdanor.groupon.activity.adapter.ProductionsAdapter;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.Area;
import com.valdanor.groupon.models.Category;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.service.AreaService;
import com.valdanor.groupon.service.CategoryService;
import com.valdanor.groupon.service.ProductionService;
import com.valdanor.groupon.ui.RefreshListView;
import com.valdanor.groupon.utils.DateUtils;
import com.valdanor.groupon.utils.NetUtil;
import com.valdanor.groupon.utils.NotificationsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as a child inside an ActivityGroup parent: the mode switch reaches into the parent's window
 * for its ViewFlipper and uses the parent's local activity manager to start the map screen.
 */
public class TodaysGroupActivity extends ActivityGroup {

	public static final String TAG = "TodaysGroupActivity";
	public static final boolean DEBUG = false;

	/**
	 * Bundle key under which the tapped Production is handed to ProductionIntroActivity.
	 */
	public static final String PRO_KEY = "com.valdanor.groupon.models.pro";

	/**
	 * Sort codes passed as sortBy to the remote query; null sends no ordering, and any non-null
	 * value also makes LoadProductionsTask clear the product cache so sorted pages always come
	 * from the server.
	 */
	static final String ORDER_BY_NONE = null;
	static final String ORDER_BY_POPULARITY = "1";
	static final String ORDER_BY_DISCOUNT = "2";
	static final String ORDER_BY_PRICE = "3";

	/**
	 * What-codes for messageHandler: IS_LAST_PAGE shows msg.obj as a toast and resets the pull
	 * header, FIRST_LOAD opens the progress dialog; both are sent from background threads.
	 */
	static final int IS_LAST_PAGE = 100001;

	static final int FIRST_LOAD = 100002;

	/**
	 * pros is the whole list on screen; morePros holds only the page just fetched by
	 * LoadMoreProductionsTask until onPostExecute appends it to pros.
	 */
	Group<Production> pros;
	Group<Production> morePros;
	private Context context = this;
	/**
	 * Index of the last row before an append, used with setSelection so the list stays where the
	 * old end was; 20 rows give 19.
	 */
	private int lastItem = 0;
	/**
	 * Labels of the sort drop-down; its click handler matches on these exact strings, not on
	 * position, so the order here differs from the code order (the third label maps to
	 * ORDER_BY_PRICE, code "3").
	 */
	private String[] orders = { "默认排序", "人气排序", "价格排序", "折扣排序" };

	private TextView order_text;
	private TextView cate_text;
	private TextView area_text;
	private PopupWindow popupWindowDown;

	private ImageView cateiv;
	private ImageView areaiv;
	private ImageView orderiv;
	private LinearLayout show_order;

	private CategoryAdapter categoryAdapter;
	private Group<Category> categories;// 商品分类组
	/**
	 * True when the categories came from the local database, so children must be queried by parent
	 * id; false when they came from the server with children attached through getChildList.
	 */
	private boolean isCateSqliteData = false;

	private LinearLayout show_cate;
	private LinearLayout show_area;
	private LinearLayout switch_modeBtn;
	private RefreshListView prosListView;// listView
	private TextView currentCityTv;
	private LinearLayout swichCity_LL;

	private LinearLayout ll_listview;
	private ProductionsAdapter productionsAdapter;
	private ProgressDialog progressDialog;
	private ListView show_list_left;
	private ListView show_list_right;

	private SharedPreferences sp;
	/**
	 * Position of the left-list row whose children are shown on the right, or null when none;
	 * clicking that same row again applies it as the filter instead of re-expanding it, and every
	 * popup close resets it to null.
	 */
	private Integer cacheId;
	/**
	 * Spinner shown while an update package downloads.
	 */
	private ProgressDialog pBar;
	private AreaAdapter areaAdapter;
	private Group<Area> areas;// 地区分组
	private boolean isAreaSqliteData = false;
	/**
	 * Set by the first Back press and cleared by a timer two seconds later; a second Back while it
	 * is true exits the app.
	 */
	private Boolean isExit = false;
	// pagesize记录每页条数
	private String pagesize = "10";
	// pageNo记录当前页码
	private String pageNo = "1";
	// 请求什么样的排序
	private String sortBy;
	/**
	 * Created on the main thread with the activity, so down() can post from the download thread
	 * back to the UI thread through it.
	 */
	private Handler handler = new Handler();

	// 服务器最新版本的VersionCode
	private int newVerCode = 0;
	// 服务器最新版本的VersionName。
	private String newVerName = "";// 最新版本的versionName

	/**
	 * checkUpdata lets an automatic check show the update dialog; forceUpdata removes the "later"
	 * button and makes Back in that dialog exit the app; explanation is appended to the dialog
	 * text.
	 */
	private Boolean checkUpdata = false;
	private Boolean forceUpdata = false;
	private String explanation = "";
	// 判断当前请求数据 是否刷新数据
	private boolean refreshFlag = false;

	/**
	 * Category filter id, or null for all; isTopAssort is "1" when the chosen category has
	 * sub-categories, otherwise "0".
	 */
	private String assort;// 大分类
	private String isTopAssort;// 大分类是否有下级
	/**
	 * Area filter id, or null for all; isCountry follows the same "1"/"0" rule as isTopAssort.
	 */
	String area;// 地区
	String isCountry;// 地区是否有下级

	/**
	 * Recomputed after every load; when true, a pull on the list only shows a toast instead of
	 * fetching.
	 */
	private boolean isLastPage = false;// 是否是最后一页
	private String cityName = "北京";
	/**
	 * City passed in by the caller under "cityName"; while non-null, every LoadProductionsTask run
	 * clears the product and area caches and every LoadMoreProductionsTask run clears the product
	 * cache.
	 */
	private String selectCity = null;

	private boolean isBackgroundLoad;// 是否启用后台读取数据
	View popupWindow_viewDown;
	View popupWindow_viewRight;
	int width;
	/**
	 * 0 for the automatic check after the first load, 1 for the menu check, which shows a progress
	 * dialog and always gives an answer; once set to 1 nothing here sets it back.
	 */
	private int checkVersionWay = 0;
	/**
	 * Read from preferences; while false, the next finished product load starts an automatic
	 * update check and stores true.
	 */
	private boolean isRunning = true;

	/**
	 * Binds the views and installs every listener; onCreate calls it before reading the "pros"
	 * extra, so productionsAdapter is built here with a possibly null list and receives its data
	 * later through setPros.
	 */
	private void initUi() {
		order_text = (TextView) findViewById(R.id.order_text);
		cate_text = (TextView) findViewById(R.id.cate_text);
		area_text = (TextView) findViewById(R.id.area_text);

		cateiv = (ImageView) findViewById(R.id.cate_iv);
		areaiv = (ImageView) findViewById(R.id.area_iv);
		orderiv = (ImageView) findViewById(R.id.order_iv);

		ll_listview = (LinearLayout) findViewById(R.id.ll_listview);
		// Preferences hold the saved city, the shared run date and the isRunning flag.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		selectCity = getIntent().getStringExtra("cityName");

		// Inflated once; both filter lists live in this view and are reused by every popup created
		// from it.
		popupWindow_viewDown = getLayoutInflater().inflate(R.layout.pop, null,
				false);
		show_list_left = (ListView) popupWindow_viewDown
				.findViewById(R.id.show_list_left);
		// When scrolling stops, the expanded row is highlighted again, its child index being its
		// position minus the first visible one; cacheId 5 with first visible 3 gives child 2.
		show_list_left.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (cacheId != null
							&& cacheId >= show_list_left.getFirstVisiblePosition()) {
						View child = show_list_left.getChildAt(
								cacheId - show_list_left.getFirstVisiblePosition());
						if (child != null) {
							child.setBackgroundColor(R.color.black);
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		show_list_right = (ListView) popupWindow_viewDown
				.findViewById(R.id.show_list_right);
		isRunning = Preferences.getIsRunning(sp);
		// A city from the intent wins over the saved one.
		if (selectCity != null) {
			cityName = selectCity;
		} else {
			cityName = Preferences.getCityName(sp);
		}
		currentCityTv = (TextView) findViewById(R.id.current_city);
		swichCity_LL = (LinearLayout) findViewById(R.id.switch_city);
		// Opens the city picker; a city chosen there comes back through the "cityName" extra read
		// above.
		swichCity_LL.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(TodaysGroupActivity.this,
						SwitchCityActivity.class);
				startActivity(mIntent);
			}
		});

		// 排序
		show_order = (LinearLayout) findViewById(R.id.show_order);
		// Sort menu: only the right-hand list is shown, filled with the fixed labels.
		show_order.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				/** PopupWindow配置 */
				getPopupWindowDown();
				show_list_left.setVisibility(View.INVISIBLE);
				show_list_right.setVisibility(View.VISIBLE);
				show_list_right.setAdapter(new BaseAdapter() {

					public int getCount() {
						return orders.length;
					}

					public Object getItem(int position) {
						return position;
					}

					public long getItemId(int position) {
						return position;
					}

					public View getView(int position, View convertView,
							ViewGroup parent) {
						View v;
						if (convertView == null) {
							v = View.inflate(context,
									R.layout.cate_area_item, null);
						} else {
							v = convertView;
						}
						final TextView tv = (TextView) v
								.findViewById(R.id.text);
						tv.setText(orders[position]);

						v.setOnClickListener(new OnClickListener() {
							// The label picks sortBy and the caption; the popup is still showing,
							// so getPopupWindowDown dismisses it, and the reload starts again from
							// page 1.
							public void onClick(final View v) {
								if ("价格排序".equals(tv.getText())) {
									order_text.setText("价格排序");
									sortBy = ORDER_BY_PRICE;
								} else if ("折扣排序".equals(tv.getText())) {
									order_text.setText("折扣排序");
									sortBy = ORDER_BY_DISCOUNT;
								} else if ("默认排序".equals(tv.getText())) {
									order_text.setText("默认排序");
									sortBy = ORDER_BY_NONE;
								} else if ("人气排序".equals(tv.getText())) {
									order_text.setText("人气排序");
									sortBy = ORDER_BY_POPULARITY;
								}
								getPopupWindowDown();
								executeLoadProductionsTask();
							}
						});

						return v;
					}

				});
				popupWindowDown.showAsDropDown(v);

				changeImage(orderiv.getId(), true);
			}

		});

		// 分类
		show_cate = (LinearLayout) findViewById(R.id.show_cate);
		show_cate.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				/** PopupWindow配置 */
				getPopupWindowDown();
				// The left list is filled asynchronously: the popup opens at once and
				// LoadCategoryTask sets its adapter when it finishes.
				show_list_left.setVisibility(View.VISIBLE);
				show_list_right.setVisibility(View.INVISIBLE);
				new LoadCategoryTask().execute();
				popupWindowDown.showAsDropDown(show_cate);
				changeImage(cateiv.getId(), true);
			}

		});

		// 地区
		show_area = (LinearLayout) findViewById(R.id.show_area);
		show_area.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				/** PopupWindow配置 */
				getPopupWindowDown();
				show_list_left.setVisibility(View.VISIBLE);
				show_list_right.setVisibility(View.INVISIBLE);

				// Same flow as the category filter, with LoadAreasTask filling the left list; the
				// popup is anchored under show_cate as well.
				new LoadAreasTask().execute();
				popupWindowDown.showAsDropDown(show_cate);
				changeImage(areaiv.getId(), true);
			}

		});

		// 切换模式
		switch_modeBtn = (LinearLayout) findViewById(R.id.switch_modeBtn);
		// Map mode: the current flipper page is replaced by TodaysGroupMapActivity started under
		// the fixed id "locallist", carrying the current list so the map shows the same deals.
		switch_modeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				ViewFlipper container = ((ViewFlipper) ((ActivityGroup) getParent())
						.getWindow().findViewById(R.id.fliper));
				container.removeView(container.getCurrentView());
				Intent intent = new Intent(context,
						TodaysGroupMapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("pros", pros);
				Window subActivity = ((ActivityGroup) getParent())
						.getLocalActivityManager().startActivity("locallist",
								intent);
				container.addView(subActivity.getDecorView(), 0);
				container.setDisplayedChild(0);
			}
		});

		prosListView = (RefreshListView) findViewById(android.R.id.list);
		currentCityTv.setText(cityName);

		productionsAdapter = new ProductionsAdapter(this, pros, prosListView);
		prosListView
				.setonRefreshListener(new RefreshListView.OnRefreshListener() {

					// Pulling the list loads the next page rather than reloading: pageNo is
					// advanced first, then either the last-page notice is posted to
					// messageHandler, so the toast and header reset run on the main thread, or
					// LoadMoreProductionsTask is started.
					public void onRefresh() {
						new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(Void... params) {
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
								pageNo = String.valueOf(Integer
										.parseInt(pageNo) + 1);
								if (isLastPage) {
									Message msg = messageHandler
											.obtainMessage();
									msg.obj = "没有更多数据";
									msg.what = IS_LAST_PAGE;
									messageHandler.sendMessage(msg);
								} else {
									loadMoreProductions();
								}

								return null;
							}
						}.execute();
					}
				});

		prosListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Passes the tapped Production along with the current city, filters and sort
					// order to the detail screen.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent mIntent = new Intent(context,
								ProductionIntroActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable(PRO_KEY,
								(Production) prosListView.getAdapter()
										.getItem(position));
						mIntent.putExtras(mBundle);
						mIntent.putExtra("cityName", cityName);
						mIntent.putExtra("isTopAssort", isTopAssort);
						mIntent.putExtra("assort", assort);
						mIntent.putExtra("area", area);
						mIntent.putExtra("isCountry", isCountry);
						mIntent.putExtra("sortBy", sortBy);
						context.startActivity(mIntent);
					}
				});

	}

	/**
	 * Registers with the application so exitApp can close it, and keeps the screen width as the
	 * popup width.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todays_group);

		GrouponApplication.getInstance().addActivity(this);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		initUi();
		// When the caller supplies a list under "pros" it is shown directly and no load task runs.
		pros = (Group<Production>) getIntent().getExtras().get("pros");
		if (pros == null) {
			new LoadProductionsTask().execute();
		} else {
			productionsAdapter.setPros(pros);
			lastItem = pros.size() - 1;
			prosListView.setAdapter(productionsAdapter);
		}

	}

	/**
	 * Item ids 1 to 4 are the ones switched on in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "刷新").setIcon(R.drawable.menu_refresh);
		menu.add(0, 2, 1, "新手引导").setIcon(R.drawable.memu_novice_guide);
		menu.add(0, 3, 2, "检查更新").setIcon(R.drawable.menu_check_update);
		menu.add(0, 4, 3, "投诉建议").setIcon(R.drawable.menu_complain_advise);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:// 刷新
			// Full reload from page 1 that also clears the last-page state;
			// executeLoadProductionsTask sets refreshFlag and pageNo again.
			refreshFlag = true;
			pageNo = "1";
			isLastPage = false;
			executeLoadProductionsTask();
			break;
		case 2:// 新手引导
			Intent mIntent2 = new Intent(this, NoviceGuideActivity.class);
			startActivity(mIntent2);
			break;
		case 3:// 检查更新
			// Marks this as a manual check so CheckUpdataTask shows progress and always reports a
			// result.
			checkVersionWay = 1;
			new CheckUpdataTask().execute();
			break;
		case 4:// 投诉建议
			Intent mIntent4 = new Intent(this, ComplainAdviseActivity.class);
			startActivity(mIntent4);
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every filter and sort change ends here: refreshFlag bypasses the cache and the list restarts
	 * at page 1; isLastPage is recomputed when the load finishes.
	 */
	public void executeLoadProductionsTask() {
		// 判断当前请求的是否是刷新数据
		refreshFlag = true;
		pageNo = "1";
		new LoadProductionsTask().execute();
	}

	/**
	 * Back closes an open popup and, in the same press, arms the exit; any other key goes to the
	 * default handling. A second Back within 2000 ms calls exitApp and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (popupWindowDown != null && popupWindowDown.isShowing()) {
				getPopupWindowDown();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isExit == false) {
				isExit = true;
				Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_SHORT).show();
				// A TimerTask can be scheduled only once, so each warning schedules a new one.
				tExit.schedule(new TimerTask() {
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				GrouponApplication.getInstance().exitApp();
				returnValue = true;
			}

		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;

	}

	/**
	 * Reuses one dialog while it exists; dismissProgressDialog drops it, so the next call builds a
	 * new one. Reached from onPreExecute and from the FIRST_LOAD message.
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
	 * Clears the field even when no dialog was shown, so the next show always starts fresh.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * Loads the hidemenu animation; when it ends, the parent becomes clickable again and the
	 * animated view is removed from layout.
	 */
	public Animation getHideAnimation(View view, final View parent) {

		Animation am = AnimationUtils.loadAnimation(this, R.anim.hidemenu);
		am.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				parent.setClickable(true);
				view.setVisibility(View.GONE);
			}
		});
		return am;

	}

	public void loadMoreProductions() {
		new LoadMoreProductionsTask().execute();
	}

	/**
	 * Built with the activity on the main thread, so its callback runs there and background tasks
	 * use it for toasts, header resets and the progress dialog.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case IS_LAST_PAGE:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				prosListView.onRefreshComplete();
				break;
			case FIRST_LOAD:
				showProgressDialog();
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * One timer thread for the activity's life, used only for the double-Back window and cancelled
	 * in onDestroy so the thread ends with the activity.
	 */
	Timer tExit = new Timer();

	@Override
	protected void onDestroy() {
		tExit.cancel();
		super.onDestroy();
	}

	/**
	 * Loads top-level areas (parent id 0) from the database and goes to the server for the current
	 * city when none are cached or the run date is not today. The run-date preference is shared
	 * with the category and product tasks, so whichever task first runs on a new day stores the
	 * date and the others then treat their cached rows as current.
	 */
	private class LoadAreasTask extends AsyncTask<Void, Void, Boolean> {
		Exception mReason;
		GrouponApplication ga = (GrouponApplication) getApplication();

		public LoadAreasTask() {

		}

		protected Boolean doInBackground(Void... params) {
			Groupon groupon = ga.getGroupon();
			try {
				AreaService as = new AreaService(context);
				as.getWritableDatabase();
				areas = as.getAreas(0L);
				String runDate = Preferences.getRunDate(sp);
				boolean isTheSameDay = DateUtils.getNow("yyyy-MM-dd")
						.equals(runDate);

				// Asks the main thread to show the progress dialog only while the network is used;
				// onPostExecute closes it.
				if (areas == null || areas.size() <= 0 || !isTheSameDay) {
					Message msg = messageHandler.obtainMessage();
					msg.what = FIRST_LOAD;
					messageHandler.sendMessage(msg);
					areas = groupon.getAreas(cityName);
					// Cached rows are replaced only when the server returned some, so an empty
					// answer keeps the old cache.
					if (areas != null && areas.size() > 0) {
						as.deleteAll();
						as.saveAreas(areas);
					}
					if (!isTheSameDay)
						Preferences.storeRunDate(sp.edit(),
								DateUtils.getNow("yyyy-MM-dd"));

					isAreaSqliteData = false;
				} else {
					isAreaSqliteData = true;
				}
				as.close();

				return true;
			} catch (GrouponException e) {
				mReason = e;
				e.printStackTrace();
			} catch (IOException e) {
				mReason = e;
				e.printStackTrace();
			}

			return false;
		}

		protected void onPreExecute() {

		}

		/**
		 * Builds the left-list adapter, then puts a synthetic "all areas" row with id 0 at
		 * position 0; areas is reloaded on every run, so only one such row is present and
		 * positions in the click handler match the rows shown.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				super.onPostExecute(result);

				areaAdapter = new AreaAdapter(context, new OnMenubarClick() {
					// Highlights the row, then loads its children (from the database by parent id
					// when the areas came from there, otherwise from the embedded list; the id-0
					// row skips the query). A row with no children, or the already expanded row,
					// is applied directly as the filter.
					public void onclick(final int position) {
						changeState(position);
						final List<Area> list;
						if (cacheId == null || cacheId != position) {
							if (isAreaSqliteData && areas.get(position).getId() != 0) {
								AreaService as = new AreaService(context);
								as.getWritableDatabase();
								list = as.getAreas(areas.get(position).getId());
								as.close();
							} else {
								list = areas.get(position).getChildList();
							}
						} else
							list = null;
						cacheId = position;
						if (list != null && list.size() > 0) {
							final Area currentarea = new Area();
							currentarea.setId(areas.get(position).getId());
							currentarea.setName(areas.get(position).getName());
							// A copy of the parent is put first so the top right-hand row selects
							// the whole parent area, which is why position 0 there sets isCountry
							// to "1".
							list.add(0,currentarea);
							AreaAdapter adapter = new AreaAdapter(context,
									new OnMenubarClick() {
										public void onclick(int position) {
											Area ar = list.get(position);
											// Id 0 clears the area filter; the parent copy at
											// position 0 counts as having sub-areas; any other row
											// has sub-areas when its child string is non-empty.
											if (ar.getId() == 0) {
												area = null;
												isCountry = null;
											} else if (position == 0) {
												area = ar.getId() + "";
												isCountry = "1";
											} else {
												area = ar.getId() + "";
												isCountry = (ar.getChild() != null && ar
														.getChild().length() != 0 ? "1"
														: "0");
											}
											area_text.setText(ar.getName());
											getPopupWindowDown();
											executeLoadProductionsTask();
										}
									}, true);
							adapter.setAreas(list);
							show_list_right.setAdapter(adapter);
							// The slide-in plays only when the right list first appears; moving
							// between expanded rows just swaps its adapter.
							if (show_list_right.getVisibility() != View.VISIBLE) {
								show_list_right.setVisibility(View.VISIBLE);
								Animation anim = AnimationUtils.loadAnimation(
										context,
										R.anim.in_lefttoright);
								show_list_right.startAnimation(anim);
							}
						} else {
							Area ar = areas.get(position);
							if (ar.getId() == 0) {
								area = null;
								isCountry = null;
							} else if (position == 0) {
								area = ar.getId() + "";
								isCountry = "1";
							} else {
								area = ar.getId() + "";
								isCountry = (ar.getChild() != null && ar
										.getChild().length() != 0 ? "1" : "0");
							}
							area_text.setText(ar.getName());
							pageNo = "1";
							getPopupWindowDown();
							executeLoadProductionsTask();
						}

					}
				});
				Area area = new Area();
				area.setId(0L);
				area.setName("全部商圈");
				areas.add(0, area);
				areaAdapter.setAreas(areas);
				areaAdapter.notifyDataSetChanged();
				show_list_left.setAdapter(areaAdapter);

			} else if (mReason != null) {

				NotificationsUtil.ToastReasonForFailure(context, mReason);
			}
			// The dialog is open only if FIRST_LOAD was sent, so it is closed only then.
			if (progressDialog != null && progressDialog.isShowing())
				dismissProgressDialog();
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Builds a new focusable popup as wide as the screen and as tall as the list area; the
	 * background drawable lets it react to touches outside its content.
	 */
	protected void initPopuptWindowDown() {

		// 创建PopupWindow实例
		popupWindowDown = new PopupWindow(popupWindow_viewDown, width,
				ll_listview.getHeight(), true);
		// 动画效果
		popupWindowDown.setAnimationStyle(R.style.AnimationFadeVertical);
		// 自定义view添加触摸事件
		popupWindowDown.setBackgroundDrawable(new BitmapDrawable());
		// A touch that reaches the content view itself closes the popup and resets both lists and
		// cacheId; returning false still lets the touch go on.
		popupWindow_viewDown.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (popupWindowDown != null && popupWindowDown.isShowing()) {
					popupWindowDown.dismiss();
					show_list_left.setVisibility(View.VISIBLE);
					show_list_right.setVisibility(View.INVISIBLE);
					cacheId = null;
					popupWindowDown = null;
				}

				return false;
			}
		});
		// Every dismissal, by any path, turns all three arrows back down.
		popupWindowDown.setOnDismissListener(new OnDismissListener() {

			public void onDismiss() {
				changeImage(0, false);
			}
		});
	}

	/**
	 * Toggle: a showing popup is closed and its lists reset, otherwise a new popup is created;
	 * callers that want to show it call showAsDropDown next.
	 */
	private void getPopupWindowDown() {

		if (popupWindowDown != null && popupWindowDown.isShowing()) {
			popupWindowDown.dismiss();
			show_list_left.setVisibility(View.VISIBLE);
			show_list_right.setVisibility(View.INVISIBLE);
			cacheId = null;
			return;
		}
		initPopuptWindowDown();
	}

	/**
	 * 改变颜色情况
	 * 
	 * @param pos
	 */
	private void changeState(int pos) {
		// Walks every adapter position but only visible rows have child views; getChildAt returns
		// null outside the visible range, so with first visible 4, position 2 gives index -2 and
		// is skipped.
		for (int i = 0; i < show_list_left.getAdapter().getCount(); i++) {
			View view = show_list_left.getChildAt(i
					- show_list_left.getFirstVisiblePosition());
			if (view == null)
				continue;
			if (pos != i) {

				view.setBackgroundDrawable(null);
			} else {
				view.setBackgroundColor(R.color.black);
			}
		}
	}

	/**
	 * 弹出PopupWindow时把对应的箭头改为向上，关闭时全部恢复向下
	 */
	private void changeImage(int resid, boolean flag) {
		// True turns up only the arrow whose id matches; false, as sent by the dismiss listener
		// with id 0, resets all three.
		if (flag) {
			switch (resid) {
			case R.id.cate_iv:
				cateiv.setImageResource(R.drawable.icon_select_up);
				break;
			case R.id.area_iv:
				areaiv.setImageResource(R.drawable.icon_select_up);
				break;
			case R.id.order_iv:
				orderiv.setImageResource(R.drawable.icon_select_up);
				break;
			}
		} else {
			orderiv.setImageResource(R.drawable.icon_select_down);
			cateiv.setImageResource(R.drawable.icon_select_down);
			areaiv.setImageResource(R.drawable.icon_select_down);
		}
	}

	/**
	 * Loads page pageNo for the current filters, cache first. A selected city clears the product
	 * and area caches, and any sort order clears the product cache, so in those cases the read
	 * below finds nothing and the server is asked.
	 */
	private class LoadProductionsTask extends AsyncTask<Void, Void, Boolean> {

		private Exception mReason;

		protected Boolean doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			ProductionService ps = new ProductionService(context);
			AreaService as = new AreaService(context);

			try {
				ps.getWritableDatabase();
				as.getWritableDatabase();
				if (selectCity != null) {
					ps.deleteAll();
					as.deleteAll();
				}

				if (sortBy != null) {
					ps.deleteAll();
				}

				pros = ps.getProductions(pageNo, pagesize, assort, isTopAssort,
						area, isCountry);
				String runDate = Preferences.getRunDate(sp);
				boolean isTheSameDay = DateUtils.getNow("yyyy-MM-dd")
						.equals(runDate);

				// The server is asked when the cache page is empty, the run date is not today, or
				// a refresh was requested; fetched rows are saved for later reads.
				if (pros == null || pros.size() <= 0 || !isTheSameDay
						|| refreshFlag) {
					pros = groupon.todaysGroup(cityName, pageNo, pagesize,
							sortBy, assort, isTopAssort, area, isCountry);
					if (pros != null && pros.size() > 0) {
						ps.saveProductions(pros);
					}
					if (!isTheSameDay)
						Preferences.storeRunDate(sp.edit(),
								DateUtils.getNow("yyyy-MM-dd"));
					refreshFlag = false;
				}

				return true;
			} catch (GrouponException e) {
				mReason = e;
				e.printStackTrace();
			} catch (IOException e) {
				mReason = e;
				e.printStackTrace();
			} finally {
				// Both database helpers are closed on every path, including failures.
				ps.close();
				as.close();
			}

			return false;
		}

		protected void onPreExecute() {
			showProgressDialog();

		}

		/**
		 * On success the adapter gets the new list and is attached again, which puts the list back
		 * at the top.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				super.onPostExecute(result);

				productionsAdapter.setPros(pros);
				lastItem = pros.size() - 1;
				prosListView.setAdapter(productionsAdapter);

			} else if (mReason != null) {

				NotificationsUtil.ToastReasonForFailure(TodaysGroupActivity.this, mReason);
			}
			// Last page when nothing came back, the first row has no id, or fewer rows than
			// pagesize arrived; with pagesize 10, seven rows mark the last page.
			if (pros == null || pros.size() == 0 || pros.get(0).getId() == null
					|| pros.size() < Long.parseLong(pagesize)) {
				isLastPage = true;
			} else {
				isLastPage = false;
			}
			// Runs after the load whatever its result, and only once, since isRunning is stored as
			// true.
			if (!isRunning) {
				new CheckUpdataTask().execute();
				isRunning = true;
				Preferences.storeIsRunning(sp.edit(), isRunning);
			}

			dismissProgressDialog();
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Reads the next page from the cache and asks the server when the cache holds fewer than
	 * pagesize rows; isLastPage then follows the row count, so four cached rows lead to a fetch,
	 * and ten fetched rows mean more pages may follow.
	 */
	private class LoadMoreProductionsTask extends
			AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		GrouponApplication ga = (GrouponApplication) getApplication();

		protected Boolean doInBackground(Void... params) {

			Groupon groupon = ga.getGroupon();
			try {
				ProductionService ps = new ProductionService(context);
				ps.getWritableDatabase();
				if (selectCity != null) {
					ps.deleteAll();
				}
				morePros = ps.getProductions(pageNo, pagesize, assort,
						isTopAssort, area, isCountry);
				if (morePros == null
						|| morePros.size() < Integer.parseInt(pagesize)) {
					morePros = groupon.todaysGroup(cityName, pageNo, pagesize,
							sortBy, assort, isTopAssort, area, isCountry);
					if (morePros != null && morePros.size() > 0) {
						ps.getWritableDatabase();
						ps.saveProductions(morePros);
						ps.close();
					}
				}
				if (morePros != null
						&& morePros.size() >= Long.parseLong(pagesize)) {
					isLastPage = false;
				} else {
					isLastPage = true;
				}
				ps.close();

			} catch (Exception e) {
				mReason = e;
				return false;
			}

			return true;
		}

		protected void onPreExecute() {
			// Remembers the old last index before the append; 20 rows give 19, which onPostExecute
			// scrolls back to.
			lastItem = pros.size() - 1;
			super.onPreExecute();
		}

		protected void onPostExecute(Boolean result) {
			// Appends the new page, refreshes the adapter, resets the pull header and keeps the
			// view at the old end of the list.
			if (result && !isBackgroundLoad) {
				super.onPostExecute(result);
				pros.addAll(morePros);
				productionsAdapter.setPros(pros);
				productionsAdapter.notifyDataSetChanged();
				prosListView.onRefreshComplete();
				prosListView.setSelection(lastItem);

			} else if (mReason != null) {
				// Nothing was appended: the page number steps back and the header goes back to rest,
				// so the same page can be pulled again.
				pageNo = String.valueOf(Integer.parseInt(pageNo) - 1);
				prosListView.onRefreshComplete();
				NotificationsUtil.ToastReasonForFailure(TodaysGroupActivity.this, mReason);
			}
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Same flow as LoadAreasTask, for categories: top-level rows from the database, a server fetch
	 * when they are missing or the run date is stale, and the same shared run-date preference.
	 */
	private class LoadCategoryTask extends AsyncTask<Void, Void, Boolean> {
		Exception mReason;
		GrouponApplication ga = (GrouponApplication) getApplication();

		public LoadCategoryTask() {

		}

		protected Boolean doInBackground(Void... params) {
			Groupon groupon = ga.getGroupon();
			try {
				CategoryService cs = new CategoryService(context);
				cs.getWritableDatabase();
				categories = cs.getCategorys(0L);
				String runDate = Preferences.getRunDate(sp);
				boolean isTheSameDay = DateUtils.getNow("yyyy-MM-dd")
						.equals(runDate);

				if (categories == null || categories.size() <= 0
						|| !isTheSameDay) {
					Message msg = messageHandler.obtainMessage();
					msg.what = FIRST_LOAD;
					messageHandler.sendMessage(msg);
					categories = groupon.getCategorys();
					if (categories != null && categories.size() > 0) {
						cs.deleteAll();
						cs.saveCategorys(categories);
					}
					if (!isTheSameDay)
						Preferences.storeRunDate(sp.edit(),
								DateUtils.getNow("yyyy-MM-dd"));
					isCateSqliteData = false;
				} else {
					isCateSqliteData = true;
				}
				cs.close();
				return true;
			} catch (GrouponException e) {
				mReason = e;
				e.printStackTrace();
			} catch (IOException e) {
				mReason = e;
				e.printStackTrace();
			}

			return false;
		}

		protected void onPreExecute() {

		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				super.onPostExecute(result);

				// Mirrors the area click handler: children come from the database or the embedded
				// list, and a row with none, or the already expanded row, is applied at once as
				// the category filter.
				categoryAdapter = new CategoryAdapter(context,
						new OnMenubarClick() {
							public void onclick(final int position) {
								changeState(position);
								final List<Category> list;
								if (cacheId == null || cacheId != position) {
									if (isCateSqliteData
											&& categories.get(position).getId() != 0) {
										CategoryService cs = new CategoryService(context);
										cs.getWritableDatabase();
										list = cs.getCategorys(categories
												.get(position).getId());
										cs.close();
									} else {
										list = categories.get(position)
												.getChildList();
									}
								} else
									list = null;
								cacheId = position;
								if (list != null && list.size() > 0) {
									final Category cate = new Category();
									cate.setId(categories.get(position)
											.getId());
									cate.setName(categories.get(position)
											.getName());
									// The parent copy at position 0 lets the first right-hand row
									// choose the whole parent category, hence isTopAssort "1" for
									// it.
									list.add(0, cate);
									CategoryAdapter adapter = new CategoryAdapter(
											context, new OnMenubarClick() {
												public void onclick(int position) {
													Category category=list.get(position);
													if (category.getId() == 0) {
														assort = null;
														isTopAssort = null;
													} else if (position == 0) {
														assort = category
																.getId()
																+ "";
														isTopAssort = "1";
													} else {
														assort = category
																.getId()
																+ "";
														isTopAssort = (category
																.getChild() != null && category
																.getChild()
																.length() != 0 ? "1"
																: "0");
													}
													cate_text.setText(category
															.getName());
													getPopupWindowDown();
													executeLoadProductionsTask();
												}
											}, true);
									adapter.setCategories(list);
									show_list_right.setAdapter(adapter);
									if (show_list_right.getVisibility() != View.VISIBLE) {
										show_list_right.setVisibility(View.VISIBLE);
										Animation anim = AnimationUtils
												.loadAnimation(context,
														R.anim.in_lefttoright);
										show_list_right.startAnimation(anim);
									}
								} else {
									Category category = categories.get(position);
									if (category.getId() == 0) {
										assort = null;
										isTopAssort = null;
									} else if (position == 0) {
										assort = category.getId() + "";
										isTopAssort = "1";
									} else {
										assort = category.getId() + "";
										isTopAssort = (category.getChild() != null && category
												.getChild().length() != 0 ? "1"
												: "0");
									}
									cate_text.setText(category.getName());
									pageNo = "1";
									getPopupWindowDown();
									executeLoadProductionsTask();
								}

							}
						});
				// Synthetic "all categories" row with id 0 at position 0; choosing it clears
				// assort and isTopAssort.
				Category cate = new Category();
				cate.setId(0L);
				cate.setName("全部分类");
				categories.add(0, cate);
				categoryAdapter.setCategories(categories);
				categoryAdapter.notifyDataSetChanged();
				show_list_left.setAdapter(categoryAdapter);
			} else if (mReason != null) {

				NotificationsUtil.ToastReasonForFailure(context, mReason);
			}
			if (progressDialog != null && progressDialog.isShowing())
				dismissProgressDialog();
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onCancelled() {
			dismissProgressDialog();
		}
	}

	/**
	 * Fetches version data in the background, then onPostExecute decides whether to offer an
	 * update; accepting downloads the package on its own thread, down() returns to the main
	 * thread, and update() installs only a package signed like this app.
	 */
	private class CheckUpdataTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Reads only the first object of the returned array. A missing or malformed field sets
		 * newVerCode to -1 and returns false; an empty array returns true with the fields
		 * unchanged; any network or parse error returns false.
		 */
		private boolean getServerVerInfo() {
			boolean isSuccess = false;

			try {
				String verjson = NetUtil
						.getContent("http://www.deals.example/m/android/android_version_info.json");
				JSONArray array = new JSONArray(verjson);

				if (array.length() > 0) {
					JSONObject obj = array.getJSONObject(0);
					try {
						newVerCode = Integer.parseInt(obj.getString("verCode"));
						newVerName = obj.getString("verName");
						checkUpdata = obj.getBoolean("checkupdata");
						forceUpdata = obj.getBoolean("forceupdata");
						explanation = obj.getString("explanation");
					} catch (Exception e) {
						newVerCode = -1;
						newVerName = "";
						return isSuccess;
					}
				}
				isSuccess = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSuccess;
		}

		/**
		 * 提示当前已是最新版本.
		 */
		private void notNewVersionShow() {
			// Reached only from a manual check when the server version is not newer.
			String verName = Groupon.getVerName(TodaysGroupActivity.this);
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本:");
			sb.append(verName);
			sb.append(",\n");
			sb.append("已是最新版,无需升级!");
			Dialog dialog = new AlertDialog.Builder(TodaysGroupActivity.this)
					.setTitle("软件升级")
					.setMessage(sb.toString())
					// 设置内容
					.setPositiveButton("确定",// 设置确定按钮
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();// 创建
			// 显示对话框
			dialog.show();
		}

		/**
		 * 发现新版本后提示用户升级.
		 */
		private void doNewVersionUpdata() {
			// The message is the new version name followed directly by the server explanation.
			// Accepting builds the spinner and starts the download.
			StringBuffer sb = new StringBuffer();
			sb.append("发现新版本:");
			sb.append(newVerName);
			sb.append(explanation);
			AlertDialog.Builder dialog = new AlertDialog.Builder(TodaysGroupActivity.this)
					.setTitle("软件升级")
					.setMessage(sb.toString())
					// 设置内容
					.setPositiveButton("立即升级",// 设置确定按钮
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									pBar = new ProgressDialog(
											TodaysGroupActivity.this);
									pBar.setTitle("正在下载");
									pBar.setMessage("请稍候...");
									pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									downFile("http://www.deals.example/m/android/groupon.apk");
								}
							});
			// Without forced update a "later" button closes the dialog; with it, Back exits the
			// app instead.
			if (!forceUpdata) {
				dialog.setNegativeButton("暂不升级",// 设置取消按钮
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
			} else {
				// 强制升级时按返回键直接退出应用
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean returnValue = false;

						if (keyCode == KeyEvent.KEYCODE_BACK) {
							GrouponApplication.getInstance().exitApp();
							returnValue = true;
						}
						return returnValue;
					}
				});
			}
			// 显示对话框
			dialog.create().show();
		}

		/**
		 * The spinner opens on the calling (main) thread; the body is streamed in 1024-byte chunks
		 * to a fixed file on external storage, and down() runs once the stream is written and
		 * closed.
		 */
		void downFile(final String url) {
			pBar.show();
			new Thread() {
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					try {
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						entity.getContentLength();
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {
							File file = new File(
									Environment.getExternalStorageDirectory(),
									"juqigroup.apk");

							fileOutputStream = new FileOutputStream(file);

							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
							}
							is.close();

						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						down();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		/**
		 * The download runs on a plain thread, so closing the spinner and starting the installer
		 * are posted through the main-thread handler.
		 */
		void down() {
			handler.post(new Runnable() {
				public void run() {
					pBar.cancel();
					update();
				}
			});
		}

		/**
		 * The downloaded file is checked first; a package that fails the check is deleted and a
		 * toast is shown instead of the installer.
		 */
		void update() {
			File apk = new File(Environment.getExternalStorageDirectory(),
					"juqigroup.apk");
			if (!isSignedLikeThisApp(apk)) {
				apk.delete();
				Toast.makeText(TodaysGroupActivity.this, "安装包校验失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(apk),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}

		/**
		 * Accepts the archive only if it parses, names this app's package and carries signatures,
		 * and the installed app's signature array equals it element by element in order; if this
		 * package cannot be found, the archive is refused.
		 */
		private boolean isSignedLikeThisApp(File apk) {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			if (archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				return Arrays.equals(installed.signatures, archive.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * Only a manual check opened the progress dialog, so only it closes one here.
		 */
		protected void onCancelled() {
			if (checkVersionWay == 1) {
				dismissProgressDialog();
			}
		}

		/**
		 * An automatic check shows the update dialog only when the server allows checks and its
		 * version is newer; a manual one always answers. With installed code 5, server 6 offers
		 * the update, and server 5 shows the up-to-date notice only for a manual check.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				int vercode = Groupon.getVerCode(TodaysGroupActivity.this);
				if ((checkVersionWay == 0) && (checkUpdata)) {
					if (newVerCode > vercode) {
						doNewVersionUpdata();
					}
				} else if (checkVersionWay == 1) {
					if (newVerCode > vercode) {
						doNewVersionUpdata();
					} else {
						notNewVersionShow();
					}
				}
			}
			if (checkVersionWay == 1)
				dismissProgressDialog();
		}

		protected void onPreExecute() {

			// The automatic check runs silently; only the menu check shows progress.
			if (checkVersionWay == 1) {
				showProgressDialog();
			}

		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected Boolean doInBackground(Void... params) {

			return getServerVerInfo();

		}

	}
}
