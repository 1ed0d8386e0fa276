/*
 * Shows a group of products as markers on a Baidu map, with a pop-up view that, when a marker is
 * tapped, shows the product's name and opens its detail screen on click. onCreate reads filter
 * extras and the product group from the launching Intent, starts the map manager and installs the
 * marker overlay. onResume and onPause register and remove a location listener whose fixes move
 * the map to the device position and replace the position marker. The pop-up and map views are
 * static fields shared with the inner overlay class, so onCreate must run before any tap. A list
 * button swaps this screen for the list screen inside the parent ActivityGroup's ViewFlipper, and
 * two Back presses within two seconds exit the app.
 */
package com.valdanor.groupon.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.valdanor.groupon.R;
import com.valdanor.groupon.location.PosOverLay;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.Orientation;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.ui.MarqueeText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TodaysGroupMapActivity extends MapActivity {

	
   
    /**
     * Static so the inner overlay's onTap can move and fill it; created once in onCreate and
     * hidden until a marker is tapped.
     */
    static View mPopView = null;  
	   static MapView mMapView = null;  
	    /**
		 * 再按一次退出应用程序的标识
		 */
		private Boolean isExit = false;

		/**
		 * 这里要启用子线程，所以用Timer和TimerTask。 这两个类也是java多线程相关的，用着很方便。
		 */
		Timer tExit = new Timer();
	/**
	 * One instance per activity: set up in onCreate, stopped and restarted by onPause and
	 * onResume, destroyed and set to null in onDestroy, which is why those callbacks check for
	 * null.
	 */
	BMapManager mBMapMan;
	private String sortBy;
	/**
	 * Replaced in onCreate by the Intent extra, which is null when the caller supplied none.
	 */
	private String cityName = "北京";
	private String assort;
	private String isTopAssort;
	String area;

	/**
	 * Like cityName, assort, area, isTopAssort and sortBy, this is only read from the launching
	 * Intent and passed on to the detail screen when the pop-up is clicked.
	 */
	String isCountry;
	/**
	 * Decoded once and reused for every position marker created by updateMapView.
	 */
	Bitmap posBitmap;
	/**
	 * The current device-position overlay, kept so updateMapView can remove it before adding the
	 * next, leaving at most one position marker from this method on the map.
	 */
	PosOverLay posOverLay;
	/**
	 * Created in onCreate, but it receives fixes only between onResume and onPause.
	 */
	LocationListener mLocationListener=null;
	Button list_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_group_map);
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		mBMapMan.start();
		// The manager is passed to the MapActivity base after init and start; the lifecycle
		// methods below work on this same instance.
		super.initMapActivity(mBMapMan);
		cityName = getIntent().getStringExtra("cityName");
		isTopAssort = getIntent().getStringExtra("isTopAssort");
		assort = getIntent().getStringExtra("assort");
		area = getIntent().getStringExtra("area");
		isCountry = getIntent().getStringExtra("isCountry");
		sortBy = getIntent().getStringExtra("sortBy");
		// The same group goes to the marker overlay, which indexes it through each item's snippet,
		// and back to the list screen when the list button is pressed.
		final Group<Production> pros = (Group<Production>) getIntent().getExtras().get("pros");
		posBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_address);
		
		mMapView=(MapView)findViewById(R.id.mv);
	  	 //设置启用内置的缩放控件
		 mMapView.setBuiltInZoomControls(true);
		 //设置在缩放动画过程中也显示overlay,默认为不绘制 
		 mMapView.setDrawOverlayWhenZooming(true);  
		 
		 // Fixed starting centre in microdegrees, latitude first: 39.909230, 116.397428.
		 GeoPoint point = new GeoPoint(39909230, 116397428);  
	        //当前中心点  
			 MapController mMapController = mMapView.getController();  		 

			 mMapController.setCenter(point); 
			 Drawable marker=getResources().getDrawable(R.drawable.icon_biaozhu);  //得到需要标在地图上的资源
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());   //为maker定义位置和边界  
			// Every marker shares this one drawable and its bounds.
			mMapView.getOverlays().add(new OverItemT(marker,pros,this));  
			
			   //添加一个layout用于显示在指定经纬度
	        LayoutInflater inflater = super.getLayoutInflater();
	        mPopView = inflater.inflate(R.layout.popview, null);
	        // Added with a null GeoPoint and then hidden; the overlay's onTap later gives it the
	        // tapped point with BOTTOM_CENTER alignment.
	        mMapView.addView(mPopView, new MapView.LayoutParams(
	        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
	                null, MapView.LayoutParams.TOP_LEFT));
	        mPopView.setVisibility(View.GONE); //不显示
        mLocationListener = new LocationListener(){

			@Override
			public void onLocationChanged(Location location) {
			// Null fixes are ignored; longitude is passed before latitude, matching
			// updateMapView's parameter order.
			if(location!=null){
	       		   
	       		   updateMapView(location.getLongitude(), location.getLatitude());
	       	   }
       	  
				
			}
        	
        };
		
        list_back=(Button) findViewById(R.id.list_back);
      		list_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Assumes this activity runs embedded in an ActivityGroup whose window holds
					// the fliper view; getParent() supplies that group.
					ViewFlipper flipper = (ViewFlipper) ((ActivityGroup) TodaysGroupMapActivity.this
							.getParent()).getWindow().findViewById(R.id.fliper);
					// Removes this map screen, starts the list activity under the id "locallist"
					// with the same products, puts its window at index 0 and displays it.
					flipper.removeView(flipper.getCurrentView());
					Intent intent = new Intent(TodaysGroupMapActivity.this, TodaysGroupActivity.class);
					intent.putExtra("pros", pros);
					Window subActivity = ((ActivityGroup) TodaysGroupMapActivity.this
									.getParent()).getLocalActivityManager()
							.startActivity("locallist", intent);
					flipper.addView(subActivity.getDecorView(), 0);
					flipper.setDisplayedChild(0);
					
				}

			});

		
	}

	/**
	 * Degrees to microdegrees, e.g. 116.397428 becomes 116397428; each fix replaces the previous
	 * fix's PosOverLay in the overlay list.
	 */
	private void updateMapView(double lon, double lat){
			GeoPoint gp = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		
			// Each fix also shows the zoom controls and animates the map to the new position.
			mMapView.displayZoomControls(true);
			mMapView.getController().animateTo(gp);
			List<Overlay> ol = mMapView.getOverlays();
			ol.remove(posOverLay);
			posOverLay = new PosOverLay(gp,posBitmap);
			ol.add(posOverLay);
		
			
		}

	
	@Override
	protected void onDestroy() {
		// The manager is destroyed and nulled first so no later callback uses it; cancelling tExit
		// drops any pending reset of isExit.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		tExit.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBMapMan != null) {
			// Updates are removed before the manager stops, the reverse of the order in onResume.
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mBMapMan.stop();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			mBMapMan.start();
		}

		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}
	/**
	 * isExit is set here on the UI thread and cleared by the TimerTask on the Timer's own thread.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 按下的如果是BACK，同时没有重复
			if (keyCode == KeyEvent.KEYCODE_BACK) {
	
				if (isExit) {
					GrouponApplication.getInstance().exitApp();
					// The second Back press is consumed here.
					return true;
				} else {
					isExit = true;
					Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_SHORT).show();
					// 在指定的时间取消isExit 实现2秒内双击退出应用程序的功能
					// A TimerTask can be scheduled only once, so each warning schedules a new one.
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							isExit = false;
						}
					}, 2000);
				}
	
			}
			return false;
		}
	/**
	 * Builds one item per product that has coordinates and stores the product's index in pros as
	 * that item's snippet, so a tap can map back to the product.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {  
	     private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();  
	     private Drawable marker;  
	     private Context mContext;  
	     Group<Production> pros;
	     public OverItemT(Drawable marker, Group<Production> pros,Context context) {  
	         super(boundCenterBottom(marker));    //创建item layer  
	         this.marker=marker;  
	         this.mContext = context;  
	         this.pros=pros;
	         if(pros!=null){
	        	 for (int i=0;i<pros.size();i++) {  
	        		 Production pro=pros.get(i);
	        		 // Only the first entry of the orientation list is used, and products without
	        		 // coordinates get no item, so item and product indexes can differ: with three
	        		 // products where product 1 has no coordinates, mGeoList holds items for 0 and
	        		 // 2, and item 1's snippet is "2".
	        		 if(pro.getOrientation()!=null&&pro.getOrientationList()!=null){
	        			 Orientation orientation=(Orientation) pro.getOrientationList().get(0);
	        			 if(orientation!=null&&orientation.getOrgLat()!=null&&orientation.getOrgLng()!=null){
	 	        			// Degrees become microdegrees by truncation, e.g. latitude 39.9092305
	 	        			// gives 39909230.
	 	        			GeoPoint p = new GeoPoint(
			 				 (int) (orientation.getOrgLat().doubleValue()*1E6),
			 				 (int) (orientation.getOrgLng().doubleValue()*1E6));
	 	        			 mGeoList.add(new OverlayItem(p, "", i+""));
	 	        		 }
	        		 }
		        	 
		         }
	         }
	         
	         //用给定的数据创建Overlay   
	         populate();                             //必须执行该函数来创建Item列表  
	     }  
	        
	    
	     /**
	      * Items are built with an empty title, so drawText paints no visible text; super.draw
	      * then paints the markers over it.
	      */
	     @Override  
	     public void draw(Canvas canvas, MapView mapView, boolean shadow) {  
	         //Projection接口用于屏幕像素坐标和经纬度坐标之间的变换  
	         Projection projection = mapView.getProjection();  
	         for (int index = size() - 1; index >= 0; index--) { //避免后面的覆盖前面的   
	             OverlayItem overLayItem = getItem(index);  
	                
	             String title = overLayItem.getTitle();  
	             //把经纬度变换到相对于MapView左上角的屏幕像素坐标  
	             Point point = projection.toPixels(overLayItem.getPoint(), null);  
	             Paint paintText = new Paint();  
	             paintText.setColor(Color.BLUE);  
	             paintText.setTextSize(15);  
	             // The text starts 30 pixels left of the item's point, at the point's height.
	             canvas.drawText(title, point.x-30, point.y, paintText);  //绘制文字  
	   
	         }  
	        
	         super.draw(canvas, mapView, shadow);   //调用父类方法  
	         //调整一个drawable边界，使得（0，0）是这个drawable底部最后一行中心的一个像素  
	         boundCenterBottom(marker);  
	     }  
	        
	     /**
	      * populate calls this for each index from 0 to size() - 1, so mGeoList must be filled
	      * before populate runs, as the constructor does.
	      */
	     @Override  
	     protected OverlayItem createItem(int i) {  
	         return mGeoList.get(i);  
	     }  
	   
	     @Override  
	     public int size() {  
	         return mGeoList.size();  
	     }  
	     @Override  
	     protected boolean onTap(final int i) {  
	         setFocus(mGeoList.get(i));  //设置当前Item作为下次绘制的焦点
	         GeoPoint pt = mGeoList.get(i).getPoint();  
		     // Anchors the pop-up's bottom centre at the tapped item's point.
		     mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
	        		 pt, MapView.LayoutParams.BOTTOM_CENTER)); 
	     // 更改TextView的播放选项的显示值
	     MarqueeText showText = (MarqueeText) mPopView.findViewById(R.id.showText);
	     showText.setText(pros.get(Integer.parseInt(mGeoList.get(i).getSnippet())).getName());
	
	     // Each tap installs a new listener bound to this item, replacing the one from the last
	     // tap.
	     showText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,ProductionIntroActivity.class);
				Bundle mBundle = new Bundle();
				// Sends the product under PRO_KEY along with the filter extras this activity
				// received.
				mBundle.putSerializable(PRO_KEY, pros.get(Integer.parseInt(mGeoList.get(i).getSnippet())));
				mIntent.putExtras(mBundle);
				mIntent.putExtra("cityName", cityName);
				mIntent.putExtra("isTopAssort", isTopAssort);
				mIntent.putExtra("assort", assort);
				mIntent.putExtra("area", area);
				mIntent.putExtra("isCountry", isCountry);
				mIntent.putExtra("sortBy", sortBy);
				mContext.startActivity(mIntent);		
			}
	    	 
	     });
	     mPopView.setVisibility(View.VISIBLE); //显示      
	     return true;  
	     }  
	   
	 
	     @Override  
	     public boolean onTap(GeoPoint point, MapView mapView) {  
	         // Every tap on the map hides the pop-up before the base class handles it; a tap on a
	         // marker goes through onTap(int), which shows it again.
	         mPopView.setVisibility(View.GONE); //不显示   
	         return super.onTap(point, mapView);  
	     }  
	        
	 } 
	
	
	/**
	 * Same string as MyordersAdapter.PRO_KEY.
	 */
	public static final String PRO_KEY = "com.valdanor.groupon.models.pro";
}
