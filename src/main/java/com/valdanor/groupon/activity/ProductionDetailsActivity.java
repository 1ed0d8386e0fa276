/*
 * Shows a product's prices, a countdown to the end of its sale and its HTML description, and opens
 * an order screen for it. The product and its intro arrive as serializable intent extras. onCreate
 * works out the remaining seconds from the intro's server and sale-end dates and starts a
 * one-second Timer. Each tick recomputes the days, hours, minutes and seconds fields and posts to
 * updateHandler, which redraws the label. ProductionDetailsTask fetches the details through the
 * application's Groupon while a progress dialog is shown, then renders them in a WebView.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.models.ProductionDetails;
import com.valdanor.groupon.utils.DateUtils;
import com.valdanor.groupon.utils.NotificationsUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ProductionDetailsActivity extends Activity {
	
	public static final boolean DEBUG = false;
	public static final String TAG = ProductionDetailsActivity.class.getSimpleName();
	/**
	 * Extra key used both to read the product here and to pass it on to OrderDetailsActivity.
	 */
	public static final String PRO_KEY = "com.valdanor.groupon.models.pro";
	private Production pro;
	private Production proIntro;
	private TextView floatOriginalPriceTv;
	private TextView floatCurrentPriceTv;
	private TextView remainingTimeTv;
	//立即购买按钮
	private Button immediatePurchaseBtn;
	Timer timer = new Timer();
	/**
	 * Remaining seconds until the sale ends; days, hours, minutes and seconds hold its breakdown
	 * and are rewritten on every tick.
	 */
	private long time;
	private long days;
	private long hours;
	private long minutes;
	private long seconds;
	
	/**
	 * Built during field initialisation, so it binds to the main looper and handleMessage runs on
	 * the UI thread; the message carries no data and the label is rebuilt from the fields.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			remainingTimeTv.setText(days + "天" + hours + "小时" + minutes + "分" + seconds + "秒");
		};
	};
	
	private ProductionDetails productionDetails;
	private ProgressDialog progressDialog; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.production_details);
		//添加当前Activity到Actvty采集器
		GrouponApplication.getInstance().addActivity(this);
		iniUi();
		new ProductionDetailsTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown would otherwise tick on until the sale ends.
		timer.cancel();
	}
	
	private void iniUi(){
		// Both extras are dereferenced below without checks: pro supplies the prices and the id,
		// and proIntro supplies the dates.
		pro = (Production) getIntent().getSerializableExtra(PRO_KEY);
		proIntro = (Production) getIntent().getSerializableExtra("com.valdanor.groupon.models.proIntro");
		floatOriginalPriceTv = (TextView) findViewById(R.id.float_original_price);
		floatCurrentPriceTv = (TextView) findViewById(R.id.float_current_price);
		remainingTimeTv = (TextView) findViewById(R.id.remaining_time);
		
		floatOriginalPriceTv.setText(getDeleteLine(pro.getOriginalPrice().toString()));
		floatCurrentPriceTv.setText("￥" + pro.getCurrentPrice().toString());
		
		immediatePurchaseBtn = (Button) findViewById(R.id.immediate_purchase_btn);
		immediatePurchaseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ProductionDetailsActivity.this,OrderDetailsActivity.class);
				// 封装发送数据
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(PRO_KEY, pro);
				mIntent.putExtras(mBundle);
				// 执行intent
				startActivity(mIntent);
			}
		});
		//设置剩余时间
		Date serverDate = DateUtils.parse(proIntro.getServerDate());
		Date saleEndDate = DateUtils.parse(proIntro.getSaleEndDate());
		// Integer division drops milliseconds. For example, an end 90061 seconds after the server
		// date gives days 1, hours 1, minutes 1 and seconds 1.
		time = ((saleEndDate.getTime() - serverDate.getTime())/1000);
		days = time/(24*60*60);
		hours = (time - days* 3600*24)/3600;
		minutes = (time - days* 3600*24 -hours * 3600)/60;
		seconds = time - days* 3600*24 -hours * 3600-minutes * 60;
		// When the difference is zero or negative, the sale is treated as over and the buy button
		// is disabled.
		if (time > 0) {
			// The timer made with the activity has no task; it stops before the field is replaced.
			timer.cancel();
			timer = new Timer();
			// Each tick sleeps 1000 ms before it counts, so the first starts at once and the first
			// update comes after 1000 ms; they repeat every 1000 ms. The fields are written on the
			// timer thread and read by updateHandler.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run(){
					Message msg = updateHandler.obtainMessage();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The guard stops time going below zero; once it reaches zero, the task
					// cancels its timer after posting the final update.
					if (time > 0) {
						time--;
					}
					days = (time/(24*60*60));
					hours = (time - days* 3600*24)/3600;
					minutes = (time - days* 3600*24 -hours * 3600)/60;
					seconds = time - days* 3600*24 -hours * 3600-minutes * 60;
					updateHandler.sendMessage(msg);
					if (time == 0) {
						timer.cancel();
					}
				}
			}, 0 , 1000);
			
			// Shows the starting value at once instead of waiting for the first tick.
			remainingTimeTv.setText(days + "天" + hours + "小时" + minutes + "分" + seconds + "秒");
		} else {
			remainingTimeTv.setText("活动已经结束");
			immediatePurchaseBtn.setEnabled(false);
		}
	}
	// Show a dialog while the details load 
	private ProgressDialog showProgressDialog() { 
		if (progressDialog == null) {
			ProgressDialog pd = new ProgressDialog(this); 
			pd.setMessage(getString(R.string.load_info_dialog_message)); 
			pd.setIndeterminate(true); 
			pd.setCancelable(true); 
			progressDialog = pd; } 
			progressDialog.show(); 
			return progressDialog; 
	} 
	private void dismissProgressDialog() { 
		progressDialog.dismiss(); 
	}
	
	/**
	 * onPreExecute shows the dialog, doInBackground fetches on a worker thread, and onPostExecute
	 * either renders the result or reports the stored failure.
	 */
	private class ProductionDetailsTask extends AsyncTask<Void, Void, ProductionDetails> {
		private static final String PROGRESS_BAR_TASK_ID = "ProductionDetailsActivityProductionDetailsTask";
	    /**
	     * Set only when the fetch throws, and read in onPostExecute to explain the null result.
	     */
	    private Exception mReason;
		@Override
		protected void onPreExecute() {
		    showProgressDialog();
		}
	    @Override
	    protected void onPostExecute(ProductionDetails productionDetails) {
	    	try {
				if (productionDetails != null) {
					WebView detailsWebView = (WebView) findViewById(R.id.production_details);
					// Returning false leaves touch handling, including scrolling, to the WebView
					// itself.
					detailsWebView.setOnTouchListener(new View.OnTouchListener() {
				        public boolean onTouch(View v, MotionEvent event) {
				          return(false);
				        }
				      });
					// The HTML is loaded with a null base URL, so relative image paths are
					// rewritten to absolute ones or they would not resolve.
					String desc = productionDetails.getDetail().replace("src=\"/userfiles/","src=\"http://m.shop.example/userfiles/");
					
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					// Removes only three-digit width and height attributes so images fit the
					// single-column layout; for example, width="640" is dropped but width="80"
					// stays.
					final String descAll = desc.replaceAll(" width=\"[0-9]{3}\"", "").replaceAll(" height=\"[0-9]{3}\"", "");
					System.out.println("#############################################:"+descAll);
					detailsWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					detailsWebView.loadDataWithBaseURL(null, descAll, "text/html", "utf-8", null);
				} else {
					NotificationsUtil.ToastReasonForFailure(ProductionDetailsActivity.this, mReason);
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
		protected ProductionDetails doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			try {
				// Also stores the result in the activity's field, not just as the task's return
				// value.
				productionDetails = groupon.getProDetails(pro.getId().toString());
				return productionDetails;
			} catch (Exception e) {
				mReason = e;
			}
			return null;
		}
	}
	
	/**
	 * Spans the whole text with a strikethrough; here it marks the original price.
	 */
	private SpannableString getDeleteLine(String text){
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
}
