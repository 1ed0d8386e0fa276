/*
 * Static helpers read and write the app's settings and signed-in account details in a
 * SharedPreferences store under fixed string keys. Getters return null, 0, false or a fixed
 * default city when a key is absent. Store methods take an Editor; most commit it themselves, but
 * storeCertifiedToken and storeCertifiedTokenSecret only stage values, so the editor must be
 * committed afterwards for them to persist. loginUser and registerUser only forward to the Groupon
 * client and return its User without writing anything; storeUser persists that User, and
 * logoutUser removes those account keys, the mobile and the token pair in one commit.
 */
package com.valdanor.groupon.preferences;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.util.Log;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.User;

import java.io.IOException;

public class Preferences {
	private static final String TAG = Preferences.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Key strings are what actually sits in the store, so changing any of them leaves previously
	 * saved values unreachable under the new key.
	 */
	private static final String PREFERENCE_EMAIL = "email";
    private static final String PREFERENCE_PASSWORD = "password";
    private static final String PREFERENCE_NICKNAME = "nickname";
    private static final String PREFERENCE_MOBILE = "mobile";
    private static final String PREFERENCE_USER_ID = "user_id";
    private static final String PREFERENCE_FUND_ACCOUNT = "fund_account";
    private static final String PREFERENCE_CERTIFIED_TOKEN = "ceitified_token";
    private static final String PREFERENCE_CERTIFIED_TOKEN_SECRIT = "ceitified_token_secrit";
    
    private static final String PREFERENCE_SERVER_MOBILE = "server_mobile";
    
    private static final String PREFERENCE_CITY_NAME = "city_name";
    private static final String PREFERENCE_PAGESIZE = "pagesize";
    private static final String PREFERENCE_OFFSITE = "offset";
       
    private static final String PREFERENCE_FRIEND_MOBILE = "friend_mobile";
    
    private static final String PREFERENCE_RUN_DATE = "run_date";
    
    private static final String PREFERENCE_IS_RUNNING = "is_running";
    
    public static String getCertifiedToken(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getCertifiedToken");
    	}
        return preferences.getString(PREFERENCE_CERTIFIED_TOKEN, null);
    }
    
    public static String getCertifiedTokenSecret(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getCertifiedTokenSecret");
    	}
        return preferences.getString(PREFERENCE_CERTIFIED_TOKEN_SECRIT, null);
    }
    
    public static String getCityName(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getCityName");
    	}
        // This default is the same city setupDefaults seeds, so reads agree whether or not
        // setupDefaults has run yet.
        return preferences.getString(PREFERENCE_CITY_NAME, "北京");
    }
    
    public static String getMobile(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getMobile");
    	}
        return preferences.getString(PREFERENCE_MOBILE, null);
    }
    
    public static String getPassword(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getPassword");
    	}
        return preferences.getString(PREFERENCE_PASSWORD, null);
    }
    
    public static Long getUserId(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getUserId");
    	}
        // storeUser never writes an id of 0, so a result of 0 means no user is stored; the
        // primitive from getLong is autoboxed to Long.
        return preferences.getLong(PREFERENCE_USER_ID, 0);
    }

    public static String getEmail(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getEmail");
    	}
        return preferences.getString(PREFERENCE_EMAIL, null);
    }
    
    public static String getNickname(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getNickname");
    	}
        return preferences.getString(PREFERENCE_NICKNAME, null);
    }
    
    public static String getFriendMobile(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getFriendMobile");
    	}
        return preferences.getString(PREFERENCE_FRIEND_MOBILE, null);
    }

    public static String getServerMobile(final SharedPreferences preferences) {
        if (DEBUG) {
            Log.d(TAG, "getServerMobile");
        }
        return preferences.getString(PREFERENCE_SERVER_MOBILE, null);
    }

    public static String getFundAccount(final SharedPreferences preferences) {
        if (DEBUG) {
            Log.d(TAG, "getFundAccount");
        }
        return preferences.getString(PREFERENCE_FUND_ACCOUNT, null);
    }
    
    public static String getPagesize(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getPagesize");
    	}
    	// Kept as a string; it is null unless setupDefaults has seeded it or something else wrote
    	// it, so callers must parse it and handle null.
    	return preferences.getString(PREFERENCE_PAGESIZE, null);
    }
    
    public static String getOffset(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getOffset");
    	}
    	return preferences.getString(PREFERENCE_OFFSITE, null);
    }
    
    public static String getRunDate(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getRunDate");
    	}
    	return preferences.getString(PREFERENCE_RUN_DATE, null);
    }
    
    public static Boolean getIsRunning(final SharedPreferences preferences) {
    	if(DEBUG){
    		Log.d(TAG, "getIsRunning");
    	}
    	// Returns false when never stored, so a fresh install reads as not running.
    	return preferences.getBoolean(PREFERENCE_IS_RUNNING, false);
    }
    
    public static User loginUser(Groupon groupon, final Editor editor, final String username, final String password) throws GrouponException, IOException {
    	if(DEBUG){
    		Log.d(TAG, "loginUser");
    	}
    	// Only delegates the network login; nothing is written through the editor, and saving the
    	// returned User is a separate storeUser call.
    	return groupon.login(username,password);
    }

    public static boolean logoutUser(final Editor editor) {
    	if(DEBUG){
    		Log.d(TAG, "logoutUser");
    	}
        // Removes exactly the keys storeUser, storeMobile and the token setters write; city,
        // paging, friend mobile, run date and running flag survive logout.
        editor.remove(PREFERENCE_EMAIL);
        editor.remove(PREFERENCE_FUND_ACCOUNT);
        editor.remove(PREFERENCE_MOBILE);
        editor.remove(PREFERENCE_NICKNAME);
        editor.remove(PREFERENCE_PASSWORD);
        editor.remove(PREFERENCE_SERVER_MOBILE);
        editor.remove(PREFERENCE_USER_ID);
        editor.remove(PREFERENCE_CERTIFIED_TOKEN);
        editor.remove(PREFERENCE_CERTIFIED_TOKEN_SECRIT);
        // commit writes synchronously and its success flag is passed back to the caller.
        return editor.commit();
    }
    
    public static void setupDefaults(final SharedPreferences preferences, final Resources resources) {
    	if(DEBUG){
    		Log.d(TAG, "setupDefaults");
    	}
        final Editor editor = preferences.edit();
        // Seeds only missing keys, so values the user already chose survive and calling this on
        // every start changes nothing after the first time.
        if (!preferences.contains(PREFERENCE_CITY_NAME))
            editor.putString(PREFERENCE_CITY_NAME, "北京");
        if (!preferences.contains(PREFERENCE_PAGESIZE))
        	editor.putString(PREFERENCE_PAGESIZE, "10");
        if (!preferences.contains(PREFERENCE_OFFSITE))
        	editor.putString(PREFERENCE_OFFSITE, "0");
        // One commit applies all seeded keys together; with nothing missing it commits an empty
        // edit.
        editor.commit();
    }
    
    public static User registerUser(Groupon groupon, final Editor editor, final String nickname, final String email, final String password, final String cityName)
            throws IOException, GrouponException {
    	if(DEBUG){
    		Log.d(TAG, "registerUser");
    	}
    	return groupon.signUp(nickname,email,password,cityName);
    }
    
    public static void storeCertifiedToken(final Editor editor, final String token) throws GrouponException {
    	if(DEBUG){
    		Log.d(TAG, "storeCertifiedToken");
    	}
    	// A null token leaves any stored token untouched; no commit happens here, so the value
    	// stays pending on the editor.
    	if (token != null)
            editor.putString(PREFERENCE_CERTIFIED_TOKEN, token);
    }
    
    public static void storeRunDate(final Editor editor, final String runDate) {
    	if(DEBUG){
    		Log.d(TAG, "storeRunDate");
    	}
    		// A null runDate removes the key, since Editor.putString treats null like remove.
    		editor.putString(PREFERENCE_RUN_DATE, runDate);
    		editor.commit();
    }
    
    public static void storeIsRunning(final Editor editor, final Boolean isRunning) {
    	if(DEBUG){
    		Log.d(TAG, "storeIsRunning");
    	}
    		// The Boolean is unboxed here, so passing null throws a NullPointerException before
    		// anything is written.
    		editor.putBoolean(PREFERENCE_IS_RUNNING, isRunning);
    		editor.commit();
    }
    
    public static void storeCertifiedTokenSecret(final Editor editor, final String secrit) throws GrouponException {
    	if(DEBUG){
    		Log.d(TAG, "storeCertifiedTokenSecret");
    	}
    	// Same pattern as storeCertifiedToken: null is ignored and the caller must commit.
    	if (secrit != null)
            editor.putString(PREFERENCE_CERTIFIED_TOKEN_SECRIT, secrit);
    }
    
    public static void storeCitySite(final Editor editor, final String cityName) throws GrouponException {
    	if(DEBUG){
    		Log.d(TAG, "storeCitySite");
    	}
    	if (cityName != null) {
            editor.putString(PREFERENCE_CITY_NAME, cityName);
        }
    	// The commit runs even when cityName is null, which also flushes any other change pending
    	// on the same editor.
    	editor.commit();
    }
    
    public static void storeMobile(final Editor editor, final String mobile) throws GrouponException {
    	if(DEBUG){
    		Log.d(TAG, "storeMobile");
    	}
    	if (mobile != null) {
            editor.putString(PREFERENCE_MOBILE, mobile);
        }
    	editor.commit();
    }
    
    public static void storeFriendMobile(final Editor editor,final String friendMobile) throws GrouponException {
    	if(DEBUG){
    		Log.d(TAG, "storeFriendMobile");
    	}
    	if (friendMobile != null) {
            editor.putString(PREFERENCE_FRIEND_MOBILE, friendMobile);
        }
    	editor.commit();
    }

    public static void storeUser(final Editor editor, final User user) throws GrouponException {
    	if(DEBUG){
    		Log.d(TAG, "storeUser");
    	}
        // A null user or one with id 0 writes and commits nothing, which keeps 0 meaning no stored
        // user in getUserId.
        if (user != null && user.getId() != 0) {
            editor.putLong(PREFERENCE_USER_ID, user.getId());
            editor.putString(PREFERENCE_NICKNAME, user.getNickName());
            editor.putString(PREFERENCE_EMAIL, user.getEmail());
            editor.putString(PREFERENCE_PASSWORD, user.getPassword());
            editor.putString(PREFERENCE_SERVER_MOBILE, user.getMobile());
            // String concatenation turns whatever getFundAccount returns into text, matching
            // getFundAccount's String read.
            editor.putString(PREFERENCE_FUND_ACCOUNT, "" + user.getFundAccount());
            editor.commit();
        }
    }

}
