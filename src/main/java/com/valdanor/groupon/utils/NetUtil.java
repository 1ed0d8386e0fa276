/*
 * Static network helpers. One checks whether the device has an active connected network; the other
 * performs a blocking HTTP GET and returns the whole body as UTF-8 text.
 */
package com.valdanor.groupon.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers.
 */
public class NetUtil {

	/**
	 * Whether the device has a connected network.
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service available, the device is reported as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// An active network that is not yet connected also counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Fetches the url with an HTTP GET and returns the body as UTF-8 text.
	 */
	public static String getContent(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			// For an error status, HttpURLConnection throws IOException here, so callers never
			// receive an error page as content.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			// Decoding after all bytes are collected keeps multi-byte characters intact even when
			// a 4096-byte read splits them.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
