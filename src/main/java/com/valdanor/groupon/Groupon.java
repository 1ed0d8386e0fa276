/*
 * Entry point for the deal-site client: each instance wraps one GrouponHttpApi, usually made by
 * createHttpApi. It forwards account, catalogue, order and payment calls with arguments unchanged
 * and returns the results as is. login and signUp return null without a request when a required
 * argument is null; the other methods pass nulls through. Static helpers read this app's version
 * from the package manager and fetch an image over HTTP.
 */
package com.valdanor.groupon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.Area;
import com.valdanor.groupon.models.Category;
import com.valdanor.groupon.models.CitySite;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.MyOrder;
import com.valdanor.groupon.models.Order;
import com.valdanor.groupon.models.Organization;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.models.ProductionDetails;
import com.valdanor.groupon.models.SoftInfo;
import com.valdanor.groupon.models.Ticket;
import com.valdanor.groupon.models.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Groupon {

	public static final boolean DEBUG = false;
	public static final boolean PARSER_DEBUG = false;
	
	/**
	 * The domain that the two-argument createHttpApi uses.
	 */
	public static final String GROUPON_API_DOMAIN = "www.dealsite.example";
        public static final String UPDATE_SAVENAME = "";
	
	/**
	 * Set once in the constructor and never null-checked, so a null httpApi fails with
	 * NullPointerException on the first forwarded call.
	 */
	private GrouponHttpApi mGrouponV1;
	
	public Groupon(GrouponHttpApi httpApi) {
		mGrouponV1 = httpApi;
	}
	
	/**
	 * Makes a new GrouponHttpApi on every call; nothing is cached.
	 */
	public static final GrouponHttpApi createHttpApi(String domain,
			String clientVersion, boolean includeLocation) {
		return new GrouponHttpApi(domain, clientVersion, includeLocation);
	}

	public static final GrouponHttpApi createHttpApi(String clientVersion,
			boolean includeLocation) {
		return createHttpApi(GROUPON_API_DOMAIN, clientVersion, includeLocation);
	}
	
	/**
	 * Looks up the hard-coded package, which need not be the context's own. If it is not
	 * installed, the -1 default is returned.
	 */
	public static int getVerCode(Context context) {  
	int verCode = -1;  
	try {  
	verCode = context.getPackageManager().getPackageInfo(  
	"com.valdanor.groupon", 0).versionCode;  
	} catch (PackageManager.NameNotFoundException e) {  
	  
	}  
	return verCode;  
	}  
	 
	/**
	 * Returns an empty string when the package is not found.
	 */
	public static String getVerName(Context context) {  
	    String verName = "";  
	    try {  
	verName = context.getPackageManager().getPackageInfo(  
	"com.valdanor.groupon", 0).versionName;  
	} catch (PackageManager.NameNotFoundException e) {  
	  
	}  
	return verName;  
	}  
	/**
	 * 登陆
	 * 
	 */
	public User login(String username, String password)
	throws GrouponException, IOException {
		// Both values are required; null returns null instead of sending a request.
		if (username == null || password == null) {
			return null;
	}
		return mGrouponV1.login(username, password);
	}
	/**
	 * Blocks on the network. Returns null when the bytes cannot be decoded as an image, and any
	 * I/O failure propagates as Exception.
	 */
	public static Bitmap getBitmap(String strUrl)throws Exception{
		URL url = new URL(strUrl); 
		HttpURLConnection conn = (HttpURLConnection)url.openConnection(); 
		conn.setDoInput(true);
		conn.connect();
		InputStream is = conn.getInputStream(); 
		Bitmap bm = BitmapFactory.decodeStream(is); 
		is.close();
		return bm;
		
	}
	/**
	 * 注册
	 * 
	 */
	public User signUp(String nickname, String email, String password, String csite)
	throws GrouponException, IOException {
		// csite is not checked and may be forwarded as null.
		if (nickname == null || email == null || password == null) {
			return null; 
	}
		return mGrouponV1.register(nickname, email, password, csite);
	}
	/**
	 * 取城市列表
	 */
	public Group<CitySite> getCitySites()
	throws GrouponException, IOException {
		return mGrouponV1.getCitySites();
	}

	
	/**
	 * 取产品分类
	 */
	public Group<Category> getCategorys()
	throws GrouponException, IOException {
		return mGrouponV1.getCategorys();
	}

	
	/**
	 * 取地区列表
	 */
	public Group<Area> getAreas(String csite)
	throws GrouponException, IOException {
		return mGrouponV1.getAreas(csite);
	}
	
	/**
	 * 取今日团购
	 */
	public Group<Production> todaysGroup(String csite, String pageNo, String size, String sort, String assort, String isTopAssort, String area, String isCountry)
	throws GrouponException, IOException {
		// The eight strings are forwarded in the same order without parsing, so paging values such
		// as pageNo "1" stay strings.
		return mGrouponV1.todaysGroup(csite, pageNo, size, sort, assort , isTopAssort, area, isCountry);
	}
	
	/**
	 * 取产品概要
	 */
	public Production getProduction(String pid)
	throws GrouponException, IOException {
		return mGrouponV1.getProduction(pid);
	}

	/**
	 * 取产品详细（重要信息/机构信息等）
	 */
	public ProductionDetails getProDetails(String pid)
	throws GrouponException, IOException {
		return mGrouponV1.getProDetails(pid);
	}

	
	/**
	 * 取我的账户信息
	 */
	public User myAccountInfo(String email, String pass)
	throws GrouponException, IOException {
		// Credentials travel with each account call, since no session is kept here.
		return mGrouponV1.myAccountInfo(email, pass);
	}
	
	/**
	 * 取我的消费券
	 */
	public Group<Ticket> getTickets(String state, String pageNo, String email, String pass)
	throws GrouponException, IOException {
		return mGrouponV1.getTickets(state, pageNo, email, pass);
	}
	/**
	 * 取我的购买记录
	 */
	public Group<MyOrder> getOrders(String state, String pageNo, String email, String pass)
	throws GrouponException, IOException {
		return mGrouponV1.getOrders(state, pageNo, email, pass);
	}
	/**
	 * 取机构信息（电话/地址等）
	 */
	public Organization getOrganization(String orgid)
	throws GrouponException, IOException {
		return mGrouponV1.getOrganization(orgid);
	}
	
	/**
	 * 版本更新
	 */
	SoftInfo checkVersion(String version)
	throws GrouponException, IOException {
		// checkVersion is package-private, so it is reachable only from com.valdanor.groupon.
		return mGrouponV1.checkVersion(version);
	}
	
	/**
	 * 投诉和建议
	 */
	public com.valdanor.groupon.models.Response complainAdviseSave(String opinion, String csite, String email, String pass)
	throws GrouponException, IOException {
		// The return type is fully qualified as the models Response class.
		return  mGrouponV1.complainAdviseSave(opinion, csite, email, pass);
	}
	
	/**
	 * 提交订单与产品验证
	 */
	public Order bookOrder(String user, String pass, String csite, String pid, String postage, String quantity, String eiList, String remark, String pcode, String tcode)
	throws GrouponException, IOException {
		// The ten strings are forwarded by position, so swapping two arguments still compiles and
		// is caught only by the server's response.
		return mGrouponV1.bookOrder(user, pass, csite, pid, postage, quantity, eiList, remark, pcode, tcode);
	}
	
	/**
	 * 无忧提交
	 */
	public Order juqiTrade(String user, String pass, String orderid)
	throws GrouponException, IOException {
		return mGrouponV1.juqiTrade(user, pass, orderid);
	}
	
	/**
	 * 支付宝提交
	 */
	public Order alipayTrade(String user, String pass, String orderno)
	throws GrouponException, IOException {
		return mGrouponV1.alipayTrade(user, pass, orderno);
	}
	/**
	 * 核对订单
	 */
	public Order checkOrder(String email, String pass, String orderid)
	throws GrouponException, IOException {
		return mGrouponV1.checkOrder(email, pass, orderid);
	}
	/**
	 * 找回密码
	 */
	public String findpwd(String email)
	{
		// findpwd, sendSMS and cancelOrder declare no checked exceptions, unlike the methods
		// above.
		return mGrouponV1.findpwd(email);
	}
	/**
	 * 发送SMS
	 */
	public String sendSMS(String email, String pass, String ticketId, String smsType)
	{
		return mGrouponV1.sendSMS(email, pass, ticketId, smsType);
	}
	public String cancelOrder(String email, String pass, String orderid)
	{
		return mGrouponV1.cancelOrder(email, pass, orderid);
	}
	
	/**
	 * Plain holder for position values as strings; its fields are package-private and null until
	 * set.
	 */
	public static class Location {

		String geolat = null;
		String geolong = null;
		String geohacc = null;
		String geovacc = null;
		String geoalt =null;

		public Location() { 
		}

		public Location(String lat, String lon, String hacc, String vacc ,String alt) {
			geolat = lat;
			geolong = lon;
			geohacc = hacc;
			geovacc = vacc;
			geoalt = alt;
		}

		/**
		 * Leaves the three accuracy and altitude fields null.
		 */
		public Location(String lat, String lon) {
			this(lat, lon, null, null, null);
		}
	}

	/**
	 * Marker annotations declared without retention default to class retention, so reflection
	 * cannot see them at run time.
	 */
	@interface LocationRequired {}

	@interface V1 {}

}
