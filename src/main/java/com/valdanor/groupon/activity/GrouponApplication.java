/*
 * Sets up app-wide state when the process starts. On first run it writes default preferences and a
 * city found by location lookup. On every start it clears a running flag, reads the package
 * version name and code, and builds the Groupon client from that version name. Activities reach
 * this object through getInstance or getApplication. They use it to get the client, to register
 * with and read from the single BestLocationListener, and to keep order, ticket and address values
 * in plain fields. Activities also register here through addActivity so that exitApp can finish
 * them all before ending the process.
 */
package com.valdanor.groupon.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.exception.GrouponLocationException;
import com.valdanor.groupon.location.BestLocationListener;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.utils.JavaLoggingHandler;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GrouponApplication extends Application {

	private String addressId = "";
	private String addressName = "";
	private static final boolean DEBUG = com.valdanor.groupon.activity.GrouponSettings.DEBUG;
	public static final String PACKAGE_NAME = "com.valdanor.groupon";
	public static final String INTENT_ACTION_LOGGED_OUT = PACKAGE_NAME + ".intent.action.LOGGED_OUT";
	public static final String INTENT_ACTION_LOGGED_IN = PACKAGE_NAME + ".intent.action.LOGGED_IN";
	private static final String TAG = "groupon";
	private static GrouponApplication instance;
	private Groupon groupon;
	private boolean mIsFirstRun;
	private SharedPreferences mPrefs;
	private String mVersion = null;
	
	//活动上下文列表
	private List<Activity> activityList = new LinkedList<Activity>(); 
	
	/**
	 * The flags and values below are only stored here. They are set and read by other classes
	 * through the getters and setters at the end of this class.
	 */
	private boolean order_no_pay = true;
	
	private boolean orders_flush_tag = true;
	
	/**
	 * Kept as a String with default "3"; this class never parses it.
	 */
	private String sendTime = "3";
	
	private boolean ticket_flush_tag = true;
	
	private boolean ticket_outtime = true;
	
	private String version_code = null;
	

	/**
	 * A single listener is shared by every location method below, so observers and the last known
	 * fix belong to the application rather than to any one activity.
	 */
	private BestLocationListener mBestLocationListener = new BestLocationListener();

	public static GrouponApplication getInstance() {
		if (instance == null) {
			instance = new GrouponApplication();
		}
		return instance;
	}

	// Held here: the LogManager keeps loggers only weakly, and a collected one loses its handler.
	private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

	static {
		// Runs once when the class loads. Every record under the package logger goes to
		// JavaLoggingHandler, and Level.ALL keeps the logger itself from filtering any level out.
		LOGGER.addHandler(new JavaLoggingHandler());
		LOGGER.setLevel(Level.ALL);
	}

	/**
	 * Checks if the app's preferences are being used for the first time.
	 * 
	 * @return true if the default preferences file does not exist yet, false otherwise.
	 */
	private boolean checkIfIsFirstRun() {
		// Checks whether the raw preferences file exists instead of reading a stored key.
		// Committing to mPrefs creates this file, so the check has to happen before onCreate
		// commits anything.
		File pref = new File("/data/data/" + PACKAGE_NAME + "/shared_prefs/" + PACKAGE_NAME + "_preferences.xml");
		return !pref.exists();
	}



	/**
	 * Returns the application's version code from the {@code PackageManager}.
	 * 
	 * @param context
	 *            any context
	 * @return the application's version code
	 */
	private static String getVersionCode(final Context context) {
		try {
			// Flags 0 ask for basic package info, which is enough for versionCode. If this package
			// is not found, the checked exception is rethrown unchecked, so onCreate fails.
			return String.valueOf(context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode);
		} catch (final PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the application's version string from the {@code PackageManager}.
	 * 
	 * @param context
	 *            any context
	 * @return the application's version name
	 */
	private static String getVersionString(final Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName);
		} catch (final PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}



	public boolean getIsFirstRun() {
		return mIsFirstRun;
	}


	/**
	 * Reads mVersion, so onCreate calls this only after getVersionString has filled it in.
	 */
	private void loadGroupon() {
		// setup Groupon
		groupon = new Groupon(Groupon.createHttpApi(mVersion, false));
	}


	public void clearLastKnownLocation() {
		mBestLocationListener.clearLastKnownLocation();
	}
	
	public Location getLastKnownLocation() {
		return mBestLocationListener.getLastKnownLocation();
	}

	/**
	 * Turns a null fix from the listener into a GrouponLocationException, so callers that need a
	 * location don't check for null themselves.
	 */
	public Location getLastKnownLocationOrThrow() throws GrouponLocationException {
		Location location = mBestLocationListener.getLastKnownLocation();
		if(location == null) {
			throw new GrouponLocationException();
		}
		return location;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Taken before the commits below, because those commits create the file that
		// checkIfIsFirstRun looks for.
		mIsFirstRun = checkIfIsFirstRun();
		if (mIsFirstRun) {
			Preferences.setupDefaults(mPrefs, getResources());
			try {
				// getLocCity may throw GrouponException. It is caught below, so a failed lookup
				// still keeps the defaults and the rest of onCreate runs.
				String cityCur = mBestLocationListener.getLocCity(this);
				// A trailing 市 is cut off before storing; for example, a 3-character name ending
				// in 市 is stored as its first 2 characters. Any other non-null name is stored
				// unchanged, and a null name stores nothing.
				if(cityCur != null && cityCur.substring(cityCur.length()-1, cityCur.length()).equals("市")){
					cityCur = cityCur.substring(0,cityCur.length()-1);
					Preferences.storeCitySite(mPrefs.edit(), cityCur);
				}else if(cityCur != null){
					Preferences.storeCitySite(mPrefs.edit(), cityCur);
				}
				mPrefs.edit().commit();
			} catch (GrouponException e) {
				e.printStackTrace();
			}
		} 
		// Runs on every start, first run or not, so the running flag always starts out false.
		Preferences.storeIsRunning(mPrefs.edit(), false);
		mPrefs.edit().commit();
		// The version name must be read before loadGroupon, which builds the client from mVersion.
		mVersion = getVersionString(this);
		version_code = getVersionCode(this);
		loadGroupon();
	}


	public void removeLocationUpdates() {
		// Only unregisters from the system LocationManager. Observers already added stay attached
		// unless they are removed through the overload below.
		mBestLocationListener.unregister((LocationManager) getSystemService(Context.LOCATION_SERVICE));
	}
	
	public void removeLocationUpdates(Observer o) {
		mBestLocationListener.deleteObserver(o);
		removeLocationUpdates();
	}

	/**
	 * Adds the observer and then registers with the gps flag set to true. The shared listener is
	 * returned so the caller can read from it directly.
	 */
	public BestLocationListener requestLocationUpdates(Observer o) {
		mBestLocationListener.addObserver(o);
		mBestLocationListener.register((LocationManager) getSystemService(Context.LOCATION_SERVICE), true);
		return mBestLocationListener;
	}
	
	/**
	 * Registers without adding an observer and lets the caller choose the gps flag.
	 */
	public BestLocationListener requestLocationUpdates(boolean gps) {
		mBestLocationListener.register((LocationManager) getSystemService(Context.LOCATION_SERVICE), gps);
		return mBestLocationListener;
	}

	
	/**
	 * Activities are added here but never removed, so the list holds every registered activity
	 * until exitApp.
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	
	/**
	 * Finishes each registered activity, then ends the process with status 0, so no code after
	 * this call runs.
	 */
	public void exitApp() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}
	
	

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public Groupon getGroupon() {
		return groupon;
	}
	
	public void setGroupon(Groupon groupon){
		this.groupon = groupon;
	}

	public boolean isOrder_no_pay() {
		return order_no_pay;
	}

	public void setOrder_no_pay(boolean order_no_pay) {
		this.order_no_pay = order_no_pay;
	}

	public boolean isOrders_flush_tag() {
		return orders_flush_tag;
	}

	public void setOrders_flush_tag(boolean orders_flush_tag) {
		this.orders_flush_tag = orders_flush_tag;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isTicket_flush_tag() {
		return ticket_flush_tag;
	}

	public void setTicket_flush_tag(boolean ticket_flush_tag) {
		this.ticket_flush_tag = ticket_flush_tag;
	}

	public boolean isTicket_outtime() {
		return ticket_outtime;
	}

	public void setTicket_outtime(boolean ticket_outtime) {
		this.ticket_outtime = ticket_outtime;
	}

	public String getmVersion() {
		return mVersion;
	}

	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}
	
	
}
