/*
 * Shows one group-buying product passed in the launching intent, then fetches its full description
 * and its merchant's details on background tasks and fills the screen from them. Buttons and the
 * options menu open the ordering, details, map and share screens, handing on the current product
 * as a serializable extra. The next and previous buttons and horizontal flings change the
 * product's position. LoadProductionsTask then asks the service for the product at that position,
 * using the filters the intent supplied, and fillData redraws the screen. A Timer counts the
 * remaining sale seconds down on a background thread and posts each tick to updateHandler, which
 * writes the text on the main thread.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.Organization;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.ui.CustomScrollView;
import com.valdanor.groupon.utils.AsyncImageLoader;
import com.valdanor.groupon.utils.DateUtils;
import com.valdanor.groupon.utils.NotificationsUtil;
import com.valdanor.groupon.utils.ShareDialog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ProductionIntroActivity extends Activity {
	
	private static final String TAG = "ProductionIntroActivity";
	private static final boolean DEBUG = false;
	/**
	 * Extra key under which the current product arrives and is handed on to the ordering and
	 * details screens.
	 */
	public static final String PRO_KEY = "com.valdanor.groupon.models.pro";
	/**
	 * Extra key for the fully loaded description, which only the details screen receives; it is
	 * null until LoadProductionIntroTask succeeds.
	 */
	public static final String PRO_INTRO_KEY = "com.valdanor.groupon.models.proIntro";
	
	private GestureDetector m_GestureDetector;
	/**
	 * A fling counts only if its horizontal travel exceeds this many pixels and its horizontal
	 * speed exceeds FLING_MIN_VELOCITY pixels per second.
	 */
	private static int FLING_MIN_DISTANCE = 100;
	private static int FLING_MIN_VELOCITY = 200;
	
	private CustomScrollView productionIntroLayout;
	private ImageView nextProBtn, prevProBtn;
	private TextView fullNameTv, originalPriceTv, currentPriceTv, remainingTimeTv;
	private TextView orgAddressTv, orgPhoneTv, orgBusinessTimeTv, orgRouteTv;
	private ImageView middleImgIv;
	private TextView brightSpotTv, promptTv, boughtTv;
	private TextView floatOriginalPriceTv, floatCurrentPriceTv;
	private Button floatPurchaseBtn, immediatePurchaseBtn, lookDetailsBtn;
	private LinearLayout proTelLl;
	/**
	 * pro is the product on screen and is replaced on a background thread by LoadProductionsTask;
	 * proIntro holds the last successfully loaded description.
	 */
	private Production pro, proIntro;
	/**
	 * These filter values come from the intent and are passed back unchanged to todaysGroup when
	 * paging.
	 */
	String area;	
	String isCountry;
	
	private Context context = this;
	/**
	 * This default is overwritten in initUi by the intent extra, even when that extra is absent.
	 */
	private String cityName = "北京";
	private String sortBy;
	private Organization org;
	private String isTopAssort;
	private String assort;
		
	/**
	 * time is the whole number of seconds left; the other four are its breakdown, written by the
	 * timer thread and read by updateHandler.
	 */
	private long time,days,hours,minutes,seconds;
    Timer timer = new Timer(); 
    
    // shows the remaining sale time counted down by the timer
    Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Reads whatever the fields hold when the message is handled, not when it was sent.
			remainingTimeTv.setText(days + "天" + hours + "小时" + minutes + "分" + seconds + "秒");
		}
	};
    
    /**
     * Strikes through the whole string; used for the original price next to the current one.
     */
    private SpannableString getDeleteLine(String str) {
    	SpannableString ss = new SpannableString(str);
    	StrikethroughSpan deleteLineSpan = new StrikethroughSpan();
    	ss.setSpan(deleteLineSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	return ss;
    }
	
    
	/**
	 * Reads all intent extras before touching views, wires the listeners, and only then calls
	 * fillData, which needs both pro and the views.
	 */
	private void initUi() {	
		cityName = getIntent().getStringExtra("cityName");
		isTopAssort = getIntent().getStringExtra("isTopAssort");
		assort = getIntent().getStringExtra("assort");
		area=getIntent().getStringExtra("area");
		isCountry=getIntent().getStringExtra("isCountry");
		sortBy = getIntent().getStringExtra("sortBy");
		pro = (Production)getIntent().getSerializableExtra(PRO_KEY);
		productionIntroLayout = (CustomScrollView)findViewById(R.id.production_intro_layout);
		nextProBtn = (ImageView)findViewById(R.id.next_pro_btn);
		prevProBtn = (ImageView)findViewById(R.id.prev_pro_btn);
		fullNameTv = (TextView)findViewById(R.id.full_name);
		middleImgIv = (ImageView)findViewById(R.id.intro_middle_pic);
		originalPriceTv = (TextView)findViewById(R.id.original_price);
		currentPriceTv = (TextView)findViewById(R.id.current_price);
		remainingTimeTv = (TextView)findViewById(R.id.remaining_time);
		orgAddressTv = (TextView)findViewById(R.id.address);
		orgPhoneTv = (TextView)findViewById(R.id.phone);
		orgBusinessTimeTv = (TextView)findViewById(R.id.business_time);
		orgRouteTv = (TextView)findViewById(R.id.route);
		immediatePurchaseBtn = (Button)findViewById(R.id.immediate_purchase_btn);
		lookDetailsBtn = (Button)findViewById(R.id.look_details_btn);
		boughtTv = (TextView)findViewById(R.id.bought);
		brightSpotTv = (TextView)findViewById(R.id.bright_spot);
		promptTv = (TextView)findViewById(R.id.prompt);
		
		floatOriginalPriceTv = (TextView)findViewById(R.id.float_original_price);
		floatCurrentPriceTv = (TextView)findViewById(R.id.float_current_price);
		floatPurchaseBtn = (Button)findViewById(R.id.float_purchase_btn);
		
		proTelLl = (LinearLayout)findViewById(R.id.pro_tel_ll);
		proTelLl.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String tel = orgPhoneTv.getText().toString().trim();
				if (tel != null) {
					// When the phone text lists several numbers separated by commas, only the
					// first is used, e.g. "111, 222" dials "111"; ACTION_DIAL only opens the
					// dialer.
					if (tel.indexOf(",") != -1) {
						tel = tel.substring(0, tel.indexOf(","));
					}
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});		
		
		immediatePurchaseBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both purchase buttons send the product as it is at the moment of the click.
				Intent mIntent = new Intent(context, OrderDetailsActivity.class);	
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(PRO_KEY, pro);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
		
		floatPurchaseBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent mIntent = new Intent(context, OrderDetailsActivity.class);	
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(PRO_KEY, pro);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				
			}
		});
		
		lookDetailsBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// proIntro may still be null here if the description has not loaded or failed.
				Intent mIntent = new Intent(context, ProductionDetailsActivity.class);	
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(PRO_KEY, pro);
				mBundle.putSerializable(PRO_INTRO_KEY, proIntro);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
		
		nextProBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// There is no upper bound here; if the service returns nothing for the new
				// position, pro keeps its data with the position already advanced and the same
				// product is redrawn.
				pro.setPosition(pro.getPosition() + 1);
				new LoadProductionsTask().execute();	
			}
		});
		
		prevProBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Like the swipe, it does not go back past the first product.
				if (pro.getPosition() > 1) {
					pro.setPosition(pro.getPosition() - 1);
					new LoadProductionsTask().execute();
				}
			}
		});
				
		// Only onFling acts; the other callbacks do nothing. The custom scroll view forwards its
		// touches to this detector.
		m_GestureDetector = new GestureDetector (new GestureDetector.OnGestureListener() {
			  
			 public boolean onSingleTapUp(MotionEvent e) {			  
			  return false;
			 }
			  
			 public void onShowPress(MotionEvent e) {
			  
			 }
			  
			 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			  
			  return false;
			 } 
			  
			 public void onLongPress(MotionEvent e) {
			  
			 }
			  
			 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			  
			   // A leftward swipe, e.g. from x 400 to x 250 (150 px) at 300 px/s, moves to the
			   // next product; a rightward one moves back only while the position is above 1.
			   if((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY){ 
				   pro.setPosition(pro.getPosition() + 1);
					new LoadProductionsTask().execute();	
				   
			  } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY && pro.getPosition() > 1){
				  pro.setPosition(pro.getPosition() - 1);
					new LoadProductionsTask().execute();	
			  }
			  return false;
			 } 
			 
			 public boolean onDown(MotionEvent e) {
				  
				  return false;
			     }
		});
		
		productionIntroLayout.setGestureDetector(m_GestureDetector);
		
		fillData();
			
	}
	
	private void fillData() {
		// Stopping the old countdown first keeps it from ticking over the next product's numbers.
		timer.cancel();
		originalPriceTv.setText(getDeleteLine(pro.getOriginalPrice().toString()));
		floatOriginalPriceTv.setText(getDeleteLine(pro.getOriginalPrice().toString()));
		currentPriceTv.setText("￥" + pro.getCurrentPrice().toString());
		floatCurrentPriceTv.setText("￥" + pro.getCurrentPrice().toString());
		boughtTv.setText(pro.getSaleQuantity().toString());
		String imageUrl = pro.getMiddleImg();
		if (imageUrl != null && !"".equals(imageUrl)) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();			
			final ImageView imageView = middleImgIv;
			// The URL tag lets the callback below find the view only if it still shows this URL;
			// after a newer product sets another tag, a late image for the old one is dropped.
			imageView.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) imageView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});		
			// A null from the loader means the image is still being fetched, so the placeholder
			// shows until the callback delivers it.
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.nopic);
			} else {
				imageView.setImageDrawable(cachedImage);				
			}
		}
		
		//load production introduce
		new LoadProductionIntroTask().execute();	
		//load organization	
		new LoadOrganizationTask().execute();	
		
	}    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_group);
		GrouponApplication.getInstance().addActivity(this);
		initUi();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Stops the timer thread so it no longer posts updates once the activity is gone.
		timer.cancel();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);             
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {			
		// The item ids 1 to 4 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 0,"刷新").setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 2, 1, "详情").setIcon(R.drawable.ic_menu_info_details);		
		menu.add(0, 3, 3, "地图").setIcon(R.drawable.ic_menu_mylocation);		
		menu.add(0, 4, 4, "分享").setIcon(R.drawable.ic_menu_share);		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // refresh
	    case 1:
	    	// Refresh reloads the description and merchant of the same product; pro itself is not
	    	// fetched again.
	    	new LoadProductionIntroTask().execute();
	    	new LoadOrganizationTask().execute();
	    	break;
	    // details
	    case 2:
	    	Intent intent = new Intent(this, ProductionDetailsActivity.class);
	    	Bundle mBundle = new Bundle();
			mBundle.putSerializable(PRO_KEY, pro);
			mBundle.putSerializable(PRO_INTRO_KEY, proIntro);
			intent.putExtras(mBundle);
			startActivity(intent);
			break;
	    // map
	    case 3:
	    	// The map needs the merchant loaded by LoadOrganizationTask; before that finishes, or
	    	// if it failed, org is null and a toast shows instead.
	    	if (org != null && org.getOrgLng() != null && org.getOrgLat() != null) {
	    	Intent mIntent = new Intent(this, OrgLocationActivity.class);
	    	mIntent.putExtra("orgLng", org.getOrgLng());
	    	mIntent.putExtra("orgLat", org.getOrgLat());
			startActivity(mIntent);
			} else {
				Toast.makeText(this, "暂时不能获取该商家地图", Toast.LENGTH_SHORT).show();
			}
			break;
		// share	
	    case 4:
	    	new ShareDialog(this).getShareDialog();
			break;
			
	    default:
	      break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	class LoadProductionIntroTask extends AsyncTask<Void, Void, Production> {
		private static final String TAG = "LoadProductionIntroTask";
		private Exception mReason;

		/**
		 * Runs off the main thread; an exception is kept in mReason and null is returned, so
		 * onPostExecute shows the failure toast.
		 */
		protected Production doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			Production proIntro = null;
			try {
				proIntro = groupon.getProduction(pro.getId().toString());
			} catch (Exception e) {
				mReason = e;
			}
			return proIntro;
		}

		protected void onPostExecute(Production result) {			
			if (result != null) {
				// A refresh leaves the running countdown to here; it stops before the fields change.
				timer.cancel();
				// The span is taken from the server's date, so the device clock does not affect
				// it. For 90061 seconds left, days is 1, hours (90061-86400)/3600 is 1, minutes
				// (3661-3600)/60 is 1 and seconds is 1.
				Date sd = DateUtils.parse(result.getServerDate());
				Date ed = DateUtils.parse(result.getSaleEndDate());				
				
				time = (ed.getTime() - sd.getTime())/1000;
				days = time/ (60 * 60 * 24);
				hours = (time - days * 60 * 60 * 24) / (60 * 60);
				minutes = (time - days * 60 * 60 * 24 - hours * 60 * 60 ) / 60;
				seconds = time - days * 60 * 60 * 24 - hours * 60 * 60 - minutes * 60;
				// Zero or negative means the sale is over, so both purchase and details buttons
				// are disabled.
				if (time > 0) {
					// A cancelled Timer cannot be scheduled again, so each countdown gets a new
					// one. This field is the one that fillData, onDestroy and each new result
					// cancel and that the task cancels itself through at zero.
					timer = new Timer();
		    	    // Delay 0 with a one-second period; each run also sleeps about a second before
		    	    // decrementing, so the first change appears about a second after this call.
		    	    timer.scheduleAtFixedRate(new TimerTask() {
		    	    	public void run() {
		    	    		Message msg = updateHandler.obtainMessage();
		    	    		try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		    	    		
		    	    		// The guard keeps time from going below zero; at zero the task posts a
		    	    		// final all-zero update and cancels the timer.
		    	    		if (time > 0) {
		    	    			time--;
		    	    		}
		    	    		days = time/ (60 * 60 * 24);
		    	    		hours = (time - days * 60 * 60 * 24) / (60 * 60);//时			
		    	    		minutes = (time - days * 60 * 60 * 24 - hours * 60 * 60 ) / 60;
		    	    		seconds = time - days * 60 * 60 * 24 - hours * 60 * 60 - minutes * 60;
		        	        updateHandler.sendMessage(msg);
		        	        if (time == 0) {
		        	        	timer.cancel();
		        	        }      	        
		        	    }
		    	    }, 0, 1000);  	    	    
		    	    // Shows the starting value at once instead of waiting for the first tick.
		    	    remainingTimeTv.setText(days + "天" + hours + "小时" + minutes + "分" + seconds + "秒");					
				}  else {
					remainingTimeTv.setText("活动已经结束");
					immediatePurchaseBtn.setEnabled(false);
					lookDetailsBtn.setEnabled(false);
				}
				
				fullNameTv.setText(result.getFullName());
				// The bright spot and prompt texts are HTML and are rendered as styled text.
				brightSpotTv.setText(Html.fromHtml(result.getBrightSpot()));
				promptTv.setText(Html.fromHtml(result.getPrompt()));
				// Stored only on success, so the details screen keeps the last good description.
				proIntro = result;
			} else {
				NotificationsUtil.ToastReasonForFailure(context, mReason);
			}
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}
	
	class LoadOrganizationTask extends AsyncTask<Void, Void, Organization> {
		private static final String TAG = "LoadProductionIntroTask";
		private Exception mReason;

		protected Organization doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			Organization org = null;
			try {
				org = groupon.getOrganization(pro.getId().toString());
				// Set on the background thread before onPostExecute shows it; the map menu item
				// reads this field.
				ProductionIntroActivity.this.org = org;
			} catch (Exception e) {
				mReason = e;
			}
			return org;
		}

		protected void onPreExecute() {
		}

		protected void onCancelled() {
		}

		protected void onPostExecute(Organization result) {
			if (result != null) {
				orgAddressTv.setText(result.getAddress());
				orgBusinessTimeTv.setText(result.getBusinessTime());	
				orgPhoneTv.setText(result.getPhone());
				// Line-break tags in the route become real line breaks; a null route shows as
				// empty.
				orgRouteTv.setText(result.getRoute() == null? "" : result.getRoute().replace("<br />", "\r\n"));	
			} else {
				NotificationsUtil.ToastReasonForFailure(context, mReason);
			}
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	
	}
	
	/**
	 * Holds the last list fetched while paging.
	 */
	Group<Production> pros;
	private class LoadProductionsTask  extends AsyncTask<Void, Void, Boolean> {

		protected void onCancelled() {
		}

		protected Boolean doInBackground(Void... params) {
			GrouponApplication ga = (GrouponApplication) getApplication();
			Groupon groupon = ga.getGroupon();
			try {
				// Sends the intent's filters with the current position and keeps the first product
				// returned; on an exception or an empty list pro is left as is.
				pros = groupon.todaysGroup(cityName,""+pro.getPosition(),"1", sortBy,assort,isTopAssort, area,isCountry);
				if(pros!=null&&pros.size() > 0){			
					pro = pros.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always true, so fillData runs after every paging attempt and reloads the description
			// and merchant as well.
			return true;
		}

		protected void onPreExecute() {
		}

		protected void onPostExecute(Boolean result) {
			fillData();
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

}
