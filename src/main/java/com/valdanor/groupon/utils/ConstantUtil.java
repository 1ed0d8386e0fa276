/*
 * Holds mutable static settings: the deal API endpoint, the server and client character sets, and
 * the HTTP request method.
 */
package com.valdanor.groupon.utils;

public class ConstantUtil {

	/** 今日团购服务器API地址 */
	 public static String TODAYGOODS_API_ADDRESS = "http://biz.tuangou.example:8088/api/newHao123API.aspx";

	/** 服务器编码 */
	public static String SERVER_CHARSET = "UTF-8";

	/** 客户端编码 */
	public static String CLIENT_CHARSET = "UTF-8";
	
	/**请求数据方式*/
	public static String REQUEST_METHOD="POST";

}
