/*
 * Wraps a group-buying server's Android HTTP endpoints as typed Java calls. Each method picks a
 * URL, builds a POST of name-value pairs through the shared HttpApi, and passes it to
 * doHttpRequest with a parser that turns the response into a model object or a Group of them. The
 * constructor creates the one client and HttpApi that every call shares, so no other setup step is
 * needed before calling. Calls tied to an account send email and password with each request
 * instead of this class keeping a session. The last three methods use doHttpPost to return the raw
 * response string, and they return null when the post throws.
 */
package com.valdanor.groupon;

import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.http.AbstractHttpApi;
import com.valdanor.groupon.http.HttpApi;
import com.valdanor.groupon.http.HttpApiWithBasicAuth;
import com.valdanor.groupon.models.Area;
import com.valdanor.groupon.models.Category;
import com.valdanor.groupon.models.CitySite;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.MyOrder;
import com.valdanor.groupon.models.Order;
import com.valdanor.groupon.models.Organization;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.models.ProductionDetails;
import com.valdanor.groupon.models.Response;
import com.valdanor.groupon.models.SoftInfo;
import com.valdanor.groupon.models.Ticket;
import com.valdanor.groupon.models.User;
import com.valdanor.groupon.parsers.AreaParser;
import com.valdanor.groupon.parsers.CategoryParser;
import com.valdanor.groupon.parsers.CitySiteParser;
import com.valdanor.groupon.parsers.GroupParser;
import com.valdanor.groupon.parsers.MyOrderParser;
import com.valdanor.groupon.parsers.OrderParser;
import com.valdanor.groupon.parsers.OrganizationParser;
import com.valdanor.groupon.parsers.ProductionDetailsParser;
import com.valdanor.groupon.parsers.ProductionParser;
import com.valdanor.groupon.parsers.ResponseParser;
import com.valdanor.groupon.parsers.SoftInfoParser;
import com.valdanor.groupon.parsers.TicketParser;
import com.valdanor.groupon.parsers.UserParser;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GrouponHttpApi {
	public static final String URL_API_REGESTER = "https://www.groupbuy.example/android/user!register.action";
	public static final String URL_API_LOGIN = "https://www.groupbuy.example/android/user!login.action";
	/**
	 * This path and the ones below are relative and begin with a slash, because fullUrl appends
	 * them straight after the base URL with no separator added.
	 */
	public static final String URL_API_TODAYSGROUP = "/production!todaysGroup.action";
	public static final String URL_API_MY_ORDERS = "/order!myOrder.action";
	public static final String URL_API_MY_TICKETS = "/myticket!myTicket.action";
	public static final String URL_API_PRODUCTION = "/production!getProById.action";
	public static final String URL_API_PRODUCTION_DETAILS = "/production!getProDetailsById.action";
	public static final String URL_API_ORGANIZATION = "/production!getOrganizationById.action";
	public static final String URL_API_MYACCOUNT = "/user!myAccountInfo.action";
	public static final String URL_API_CITY_SITE = "/citysite!getCitySites.action";
	public static final String URL_API_CATEGORY = "/index!initCategoryForAndroid.action";
	public static final String URL_API_AREA = "/index!initAreaForAndroid.action";
	public static final String URL_API_CHECK_VERSION = "/softinfo!checkVersionWithAndroid.action";
	public static final String URL_API_COMPLAIN_ADVISE = "/complainadvise!save.action";
	public static final String URL_API_BOOK_ORDER = "/order!bookOrder.action";
	public static final String URL_API_JUQI_TRADE = "/trade!juqiTrade.action";
	public static final String URL_API_ALIPAY_TRADE = "/trade!alipayTrade.action";
	public static final String URL_API_CHEAK_ORDER = "/trade!checkOrder.action";
	public static final String URL_API_SEND_SMS = "/myticket!sendSMS.action";
	public static final String URL_API_CANCEL_ORDER = "/order!cancelOrderForAndroid.action";
	
	public static final String URL_API_FIND_PWD = "/user!findPwdForAndroid.action";
	
	private final String mApiBaseUrl;
	/**
	 * Created once per instance; in this class it is only used to build mHttpApi.
	 */
	private final DefaultHttpClient mHttpClient;
	/**
	 * Every request goes through this object. It is assigned only in the constructor, so all calls
	 * on one instance share its client and version setting.
	 */
	private HttpApi mHttpApi;

	/**
	 * The domain becomes the host of the base URL, and the version string is handed to
	 * HttpApiWithBasicAuth together with the shared client.
	 */
	public GrouponHttpApi(String domain, String version, boolean useOAuth) {
		mHttpClient = AbstractHttpApi.createHttpClient();
		this.mApiBaseUrl = "https://" + domain + "/android";
		mHttpApi = new HttpApiWithBasicAuth(mHttpClient,version);
	}

	/**
	 * Plain string concatenation with no normalising. A path without a leading slash would be
	 * joined directly onto "android", so the path constants carry the slash.
	 */
	private String fullUrl(String path) {
		return mApiBaseUrl + path;
	}

	// login and register use absolute URLs rather than the domain-based base URL
	User login(String email, String password) throws
            GrouponException, IOException {
		// Credentials go as form pairs named email and password, and UserParser turns the reply
		// into a User.
		HttpPost post = mHttpApi.createHttpPost(URL_API_LOGIN, new BasicNameValuePair("email",email),new BasicNameValuePair("password", password));
		return mHttpApi.doHttpRequest(post, new UserParser());
		
	}
	
	User register(String nickName,String email, String password,String cityName) throws
            GrouponException, IOException {
		// Same request shape as login, plus nickName and cityName. The reply is also parsed as a
		// User.
		HttpPost post = mHttpApi.createHttpPost(URL_API_REGESTER,new BasicNameValuePair("nickName",nickName), new BasicNameValuePair("email",email),new BasicNameValuePair("password", password),new BasicNameValuePair("cityName",cityName));
		return mHttpApi.doHttpRequest(post, new UserParser());
	}
	
	Group<CitySite> getCitySites()throws
            GrouponException, IOException{
		String url = fullUrl(URL_API_CITY_SITE);
		HttpPost post = mHttpApi.createHttpPost(url);
		// GroupParser wraps a parser for a single item so the reply becomes a Group of CitySite.
		// Categories, areas, productions, tickets and orders are fetched the same way.
		return mHttpApi.doHttpRequest(post, new GroupParser<CitySite>(new CitySiteParser()));
	}
	
	Group<Category> getCategorys()throws
	        GrouponException, IOException{
		String url = fullUrl(URL_API_CATEGORY);
		HttpPost post = mHttpApi.createHttpPost(url);
		// The POST carries no pairs, so the result does not depend on any caller input.
		return mHttpApi.doHttpRequest(post, new GroupParser<Category>(new CategoryParser()));
	}
	
	Group<Area> getAreas(String cityName)throws
            GrouponException, IOException{
		String url = fullUrl(URL_API_AREA);
		// The list of areas is scoped by sending cityName as the only pair.
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("cityName",cityName));
		return mHttpApi.doHttpRequest(post, new GroupParser<Area>(new AreaParser()));
	}
	
	
	Group<Production> todaysGroup(String cityName, String pageNo, String pagesize, String sortBy,
                                  String assort, String isTopAssort, String area, String isCountry) 
	throws
            GrouponException, IOException {
		String url = fullUrl(URL_API_TODAYSGROUP);
		// All eight filter and paging values are strings and are sent as given. The pairs are
		// listed in a different order from the parameters, and each pair carries its own name.
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("cityName",cityName),
				new BasicNameValuePair("pageNo",pageNo),new BasicNameValuePair("sortBy",sortBy),
				new BasicNameValuePair("isTopAssort",isTopAssort),new BasicNameValuePair("assort",assort),new BasicNameValuePair("area",area),new BasicNameValuePair("isCountry",isCountry),new BasicNameValuePair("pagesize",pagesize));
		return mHttpApi.doHttpRequest(post, new GroupParser<Production>(new ProductionParser()));
	}

	
	/**
	 * getProduction, getProDetails and getOrganization all send the same single proId pair. They
	 * differ only in the path and in the parser that builds the result.
	 */
	Production getProduction(String proId)throws
            GrouponException, IOException {
		String url = fullUrl(URL_API_PRODUCTION);
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("proId",proId));
		return mHttpApi.doHttpRequest(post, new ProductionParser());
	}
	
	ProductionDetails getProDetails(String proId)throws
            GrouponException, IOException {
		String url = fullUrl(URL_API_PRODUCTION_DETAILS);
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("proId",proId));
		return mHttpApi.doHttpRequest(post, new ProductionDetailsParser());
	}
	
	Organization getOrganization(String proId)throws
            GrouponException, IOException {
		String url = fullUrl(URL_API_ORGANIZATION);
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("proId",proId));
		return mHttpApi.doHttpRequest(post, new OrganizationParser());
	}
	
	User myAccountInfo(String email, String password)throws
            GrouponException, IOException{
		String url = fullUrl(URL_API_MYACCOUNT);
		// Uses the same pairs and UserParser as login, but the URL comes from the domain-based
		// base instead of a fixed absolute URL.
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("email",email),new BasicNameValuePair("password", password));
		return mHttpApi.doHttpRequest(post, new UserParser());
	}
	
	public Group<Ticket> getTickets(String state,String pageNo,String email, String password) throws
	GrouponException, IOException{
		String url = fullUrl(URL_API_MY_TICKETS);
		
		// state filters the tickets and pageNo selects the page. Credentials are repeated on every
		// page request.
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("state",state),
				new BasicNameValuePair("email",email),new BasicNameValuePair("password", password),
		new BasicNameValuePair("pageNo",pageNo));
		
		return mHttpApi.doHttpRequest(post, new GroupParser<Ticket>(new TicketParser()));
	}
	
	
	public Group<MyOrder> getOrders(String state,String pageNo,String email, String password) throws
	GrouponException, IOException{
		String url = fullUrl(URL_API_MY_ORDERS);
		
		// Same four values as getTickets, sent to the order path and parsed as MyOrder items.
		HttpPost post = mHttpApi.createHttpPost(url, new BasicNameValuePair("email",email),new BasicNameValuePair("password", password),
				new BasicNameValuePair("state",state),new BasicNameValuePair("pageNo",pageNo));
		
		return mHttpApi.doHttpRequest(post, new GroupParser<MyOrder>(new MyOrderParser()));
	}
	
	SoftInfo checkVersion(String softVersion) throws
	GrouponException, IOException{
		String url = fullUrl(URL_API_CHECK_VERSION);
		// The current softVersion is sent so the reply, parsed as SoftInfo, can describe version
		// information relative to it.
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("softVersion",softVersion));
		return mHttpApi.doHttpRequest(post, new SoftInfoParser());
	}
	
	Response complainAdviseSave(String questions,String cityName,String email, String password) throws
	GrouponException, IOException{
		String url = fullUrl(URL_API_COMPLAIN_ADVISE);
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("questions",questions),
				new BasicNameValuePair("cityName",cityName),new BasicNameValuePair("email",email),new BasicNameValuePair("password", password));
		// ResponseParser builds a generic Response rather than a domain model.
		return mHttpApi.doHttpRequest(post, new ResponseParser());
	}

	Order bookOrder(String email, String password,String cityName, String proId, String sendFriend, 
	String quantity,String friendName,String postscript,String mobile, String orderId) throws
	GrouponException, IOException{
		String url = fullUrl(URL_API_BOOK_ORDER);
		// Sends ten pairs, including both proId and orderId, and the reply is parsed into an
		// Order.
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("proId",proId),new BasicNameValuePair("orderId",orderId),new BasicNameValuePair("cityName",cityName),new BasicNameValuePair("email",email),new BasicNameValuePair("password", password),new BasicNameValuePair("sendFriend",sendFriend),new BasicNameValuePair("postscript", postscript),
				new BasicNameValuePair("friendName",friendName),new BasicNameValuePair("mobile",mobile),
		new BasicNameValuePair("quantity",quantity));
		return mHttpApi.doHttpRequest(post, new OrderParser());
	}
	
	/**
	 * juqiTrade, alipayTrade and checkOrder send the identical orderId, email and password pairs
	 * and use OrderParser. Only the path differs between them.
	 */
	Order juqiTrade(String email, String password, String orderId) throws 
	GrouponException, IOException{
		String url = fullUrl(URL_API_JUQI_TRADE);
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("orderId",orderId),new BasicNameValuePair("email",email),new BasicNameValuePair("password", password));
		return mHttpApi.doHttpRequest(post, new OrderParser());
	}
	
	Order alipayTrade(String email, String password, String orderId) throws 
	GrouponException, IOException{
		String url = fullUrl(URL_API_ALIPAY_TRADE);
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("orderId",orderId),new BasicNameValuePair("email",email),new BasicNameValuePair("password", password));
		return mHttpApi.doHttpRequest(post, new OrderParser());
	}
	
	Order checkOrder(String email, String password, String orderId) throws 
	GrouponException, IOException{
		String url = fullUrl(URL_API_CHEAK_ORDER);
		HttpPost post = mHttpApi.createHttpPost(url,new BasicNameValuePair("orderId",orderId),new BasicNameValuePair("email",email),new BasicNameValuePair("password", password));
		return mHttpApi.doHttpRequest(post, new OrderParser());
	}
	
	public  String findpwd(String email) {
		String url = fullUrl(URL_API_FIND_PWD);
		String jsonStr = null;
		try {
			// doHttpPost returns the response body as a string with no parser applied, so the
			// caller has to interpret it.
			jsonStr =mHttpApi.doHttpPost(url,new BasicNameValuePair("email",email));

		} catch (Exception e1) {
			e1.printStackTrace();
		}


		return jsonStr;

	}
	
	/**
	 * Sends the credentials together with ticketId and SMStype. The return follows the same raw
	 * string or null pattern as findpwd.
	 */
	public  String sendSMS(String email, String password,String ticketId,String SMStype) {
		String url = fullUrl(URL_API_SEND_SMS);
		String jsonStr = null;
		try {
			jsonStr =mHttpApi.doHttpPost(url,new BasicNameValuePair("email",email),
					new BasicNameValuePair("password",password),
					new BasicNameValuePair("ticketId",ticketId),
					new BasicNameValuePair("SMStype",SMStype));

		} catch (Exception e1) {
			e1.printStackTrace();
		}


		return jsonStr;

	}
	
	/**
	 * Same pattern again: on success it returns the raw string, and if the post throws it prints
	 * the trace and returns null.
	 */
	public  String cancelOrder(String email,String password,String orderId){
		String url = fullUrl(URL_API_CANCEL_ORDER);
		String jsonStr = null;
		try {
			jsonStr =mHttpApi.doHttpPost(url,new BasicNameValuePair("email",email),new BasicNameValuePair("password",password),new BasicNameValuePair("orderId",orderId));

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return jsonStr;

	}
}
