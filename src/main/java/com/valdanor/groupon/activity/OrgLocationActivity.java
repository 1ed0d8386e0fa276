/*
 * Map screen centred on a position passed as "orgLng" and "orgLat" extras, which default to 0.0,
 * at zoom level 14. The map manager is started in onCreate and onResume, stopped in onPause and
 * destroyed in onDestroy. Location updates are registered in onResume and removed in onPause. Each
 * fix moves the map to the reported position and replaces all overlays with one position marker.
 */
package com.valdanor.groupon.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.valdanor.groupon.R;
import com.valdanor.groupon.location.PosOverLay;

import java.util.List;

public class OrgLocationActivity extends MapActivity {
public final static boolean DEBUG = false;
public final static String TAG = "OrgLocationActivity";

LocationManager locManager;
LocationListener mLocationListener=null;
Location location;
Bitmap posBitmap;
MapController controller; 

double orgLng=0.0;
double orgLat=0.0;

MapView mv;
BMapManager mBMapMan=null;
	@Override
	protected void onCreate(Bundle status) {
		super.onCreate(status);
		setContentView(R.layout.org_location);	
		mBMapMan = new BMapManager(this);
        mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);		
        super.initMapActivity(mBMapMan);
        mBMapMan.start();
        GrouponApplication.getInstance().addActivity(this);
        orgLng=getIntent().getDoubleExtra("orgLng", orgLng);
        orgLat=getIntent().getDoubleExtra("orgLat", orgLat);

        posBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.pos);
        
        locManager=(LocationManager)getSystemService(LOCATION_SERVICE);
        Criteria c=new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setCostAllowed(false);

        mv=(MapView)findViewById(R.id.mv);
        mv.setBuiltInZoomControls(true); 

        
        controller=mv.getController();
        // GeoPoint takes microdegrees as ints: latitude 39.9 becomes 39900000, and the cast
        // truncates any further fraction.
        controller.setCenter(new GeoPoint((int)(orgLat*1E6), (int)(orgLng*1E6)));
        controller.setZoom(14);
        
        // The listener must exist before onResume registers it, which the activity lifecycle
        // ensures by calling onCreate first.
        mLocationListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				if(location!=null){
					updateMapView(location.getLongitude(), location.getLatitude());
				}
			}};
	}
	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}
	private void updateMapView(double lng, double lat) {
		GeoPoint gp=new GeoPoint((int)(lat*1e6),(int)(lng*1e6));
		mv.displayZoomControls(true);
		controller.animateTo(gp);
		List<Overlay> ol=mv.getOverlays();
		// Clearing first keeps only one marker on the map, at the latest fix.
		ol.clear();
		ol.add(new PosOverLay(gp, posBitmap));
	}
	@Override
	protected void onDestroy() {
        if (mBMapMan != null) {
            mBMapMan.destroy();
            // Nulling the field makes any later pause or resume skip the map calls.
            mBMapMan = null;
        }		
		super.onDestroy();
	}
	@Override
	protected void onPause() {
        if (mBMapMan != null) {
        	// Updates are removed before the manager stops so that no fixes arrive while paused;
        	// onResume registers them again.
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
}
