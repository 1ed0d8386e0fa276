/*
 * Shows Android toasts. One method passes a given message through as a long toast. The other maps
 * a failure to a user-facing message by testing exception types in a fixed order.
 */
package com.valdanor.groupon.utils;

import android.content.Context;
import android.widget.Toast;

import com.valdanor.groupon.exception.GrouponCredentialsException;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.exception.GrouponLocationException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * A simple Android notifications utilities.
 */
public class NotificationsUtil {
    private static final String TAG = "NotificationsUtil";
    private static final boolean DEBUG = false;
    
	/**
	 * Shows the given text as a long toast; like any Toast call, it needs a thread with a Looper,
	 * normally the UI thread.
	 */
	public static void ToastReasonForNomal(Context context, String toast){
		Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
	}
	/**
	 * 根据异常类型判断用户代码错误原因，并Toast.显示之
	 * */
	public static void ToastReasonForFailure(Context context, Exception exception) {

		// Exactly one toast is shown per call. SocketTimeoutException and SocketException are both
		// IOException subclasses, so they must be tested before the IOException branch or their
		// messages would never appear.
		if (exception instanceof SocketTimeoutException) {
			Toast.makeText(context, "请求超时",
					Toast.LENGTH_SHORT).show();
		}else if(exception instanceof SocketException){
			Toast.makeText(context, "加载失败，请刷新再试",
					Toast.LENGTH_SHORT).show();
		}else if(exception instanceof IOException){
			Toast.makeText(context, "网络连接无效",
					Toast.LENGTH_SHORT).show();
		}else if (exception instanceof GrouponLocationException) {
            Toast.makeText(context,exception.getMessage(),
                    Toast.LENGTH_SHORT).show();
        } else if (exception instanceof GrouponCredentialsException) {
		
            Toast.makeText(context,"认证失败",
                    Toast.LENGTH_SHORT).show();
        } else if (exception instanceof GrouponException) {
        	// A message from the exception shows longer than the "无效请求" fallback.
        	String msg=null;
        	int duration=Toast.LENGTH_SHORT;
        	if(exception.getMessage()==null){
        		msg="无效请求";
        		duration=Toast.LENGTH_SHORT;
        	}else{
        		msg=exception.getMessage();
        		duration=Toast.LENGTH_LONG;
        	}
        	Toast.makeText(context,msg,
                    duration).show();
        }else{
        	// Any other exception type, including runtime errors, ends up here with a generic
        	// retry message.
        	Toast.makeText(context,"未知错误，请重新再试!",
                     	    Toast.LENGTH_SHORT).show();
        }
		
    }
}
