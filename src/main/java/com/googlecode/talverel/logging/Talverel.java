/*
 * Sends crash reports as signed form POSTs through one pooled Apache HttpClient per instance.
 * Null-valued pairs are dropped, product_key and client are appended, the list is sorted by name
 * and joined as name=value text with '&', and that text is signed with HMAC-SHA1 under the secret.
 * The hex digest is added as hmac before the body is URL-encoded in UTF-8. The client gets the
 * timeout in seconds, does not follow redirects and uses a thread-safe connection manager.
 */
package com.googlecode.talverel.logging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Talverel
{	
	private static final String HMAC_SHA1 = "HmacSHA1";

	//hint: YYYY is formated as year of week!
	//not thread-safe: sendCrash formats with a copy of it
	public static final SimpleDateFormat DATE_FORMAT =
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Sorting by name alone makes the signed text independent of the order in which callers pass
	 * their pairs.
	 */
	private static final Comparator<NameValuePair> NAME_VALUE_PAIR_COMPARATOR =
			new NameValuePairComparator();

	/**
	 * Sent with every request and covered by the signature, as is mClient.
	 */
	private String mProductKey;
	/**
	 * Used only as the HMAC key; its bytes come from the platform default charset.
	 */
	private String mSecret;
	private String mUrl;
	private String mClient;
	/**
	 * Built once in the constructor and reused for every request.
	 */
	private DefaultHttpClient mHttpClient;

	public Talverel(String productKey, String secret,
			String url, String client, int timeout)
	{
		mProductKey = productKey;
		mSecret = secret;
		mUrl = url;
		mClient = client;
		mHttpClient = createHttpClient(timeout);
	}

	/**
	 * Returns the raw response, and a 3xx status comes back as is because redirects are off. The
	 * caller should consume the response entity so the pooled connection is freed; an IOException
	 * from execute propagates unchanged.
	 */
	public HttpResponse sendCrash(NameValuePair... params) throws IOException
	{
		try
		{
			ArrayList<NameValuePair> paramsList = addExtraQueryPairsAndSign(params);
			
			UrlEncodedFormEntity hmacEntity = new UrlEncodedFormEntity(paramsList, "UTF-8");
			
			HttpPost httpPost = new HttpPost(mUrl);
			httpPost.setEntity(hmacEntity);
			return mHttpClient.execute(httpPost);
		}
		catch (UnsupportedEncodingException e)
		{
			// Every JVM must support UTF-8, so this wrap only turns a checked exception into an
			// unchecked one.
			throw new RuntimeException(e);
		}
		catch (SignatureException e) {
			// Signing failures become unchecked, so IOException is the only checked exception
			// callers handle.
			throw new RuntimeException(e);
		}
	}
	
	public HttpResponse sendCrash(String shortMessage, String longMessage,
			   String severity, String tag) throws IOException
	{
		// Null arguments are allowed: a null tag, for example, is dropped by
		// addExtraQueryPairsAndSign and appears in neither the body nor the signature. The date is
		// formatted in the default time zone.
		return sendCrash(
				new BasicNameValuePair("short", shortMessage),
				new BasicNameValuePair("long", longMessage),
				new BasicNameValuePair("severity", severity),
				new BasicNameValuePair("tag", tag),
				new BasicNameValuePair("date", ((SimpleDateFormat) DATE_FORMAT.clone()).format(new Date())));
	}
	
	/**
	 * params and each of its elements must be non-null. The returned list is sorted by name, with
	 * hmac last.
	 */
	ArrayList<NameValuePair> addExtraQueryPairsAndSign(NameValuePair[] params) throws SignatureException
	{
		ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		for(int i = 0; i < params.length; i++)
		{
			if(params[i].getValue() != null)
				paramsList.add(params[i]);
		}
		
		paramsList.add(new BasicNameValuePair("product_key", mProductKey));
		paramsList.add(new BasicNameValuePair("client", mClient));
		// hmac is computed after the two extra pairs are added, so they are signed. It is appended
		// only after calculateHMAC has sorted the list, so it stays last and is not part of its
		// own input.
		paramsList.add(new BasicNameValuePair("hmac", calculateHMAC(paramsList)));
		
		return paramsList;
	}
	
	String calculateHMAC(List<NameValuePair> params) throws SignatureException
	{
		// Sorts the caller's list in place; the sort is stable, so pairs with the same name keep
		// their relative order.
		Collections.sort(params, NAME_VALUE_PAIR_COMPARATOR);
		
		StringBuffer sb = new StringBuffer();
		// This needs at least one pair, since an empty list would reach get(-1); the caller always
		// supplies two. Example: client=C, product_key=K, short=a, tag=b join to
		// "client=C&product_key=K&short=a&tag=b".
		int almostLast = params.size() - 1;
		for(int i = 0; i < almostLast; i++)
		{
			sb.append(params.get(i).toString());
			sb.append('&');
		}
		sb.append(params.get(params.size() - 1).toString());
		
		String block = sb.toString();
		
		return calculateRFC2104HMAC(block, mSecret);
	}

	String calculateRFC2104HMAC(String data, String key)
		throws SignatureException
	{
		// Logs the complete text about to be signed at INFO under the "Talverel" logger.
		Logger.getLogger("Talverel").log(Level.INFO, data);
		
		String result;
		// Any failure (unknown algorithm, bad key, encoding) is rethrown as SignatureException,
		// keeping only the cause's message.
		try {

			// get an hmac_sha1 key from the raw key bytes
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1);

			// get an hmac_sha1 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(signingKey);

			// compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));

			// hex-encode the hmac
			result = new BigInteger(1, rawHmac).toString(16);

		} catch (Exception e) {
			throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
		}
		// The digest is read as an unsigned number, so leading zero digits vanish: a 20-byte
		// digest starting with byte 0x0a gives 39 hex characters, not 40.
		return result;
	}

	static final DefaultHttpClient createHttpClient(int timeout)
	{
		SchemeRegistry supportedSchemes = new SchemeRegistry();

		// HTTP Scheme
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));
		// HTTPS Scheme (default port)
		sf = SSLSocketFactory.getSocketFactory();
		((SSLSocketFactory) sf).setHostnameVerifier(new StrictHostnameVerifier());
		// StrictHostnameVerifier requires the certificate name to match the host, with a wildcard
		// covering a single label only.
		supportedSchemes.register(new Scheme("https", sf, 443));

		// Prepare parameters.
		HttpParams httpParams = createHttpParams(timeout);
		// A redirect is handed back to sendCrash's caller instead of being followed.
		HttpClientParams.setRedirecting(httpParams, false);

		// The pooled manager lets one client run requests from several threads.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);

		return new DefaultHttpClient(ccm, httpParams);
	}

	private static final HttpParams createHttpParams(int timeout)
	{
		final HttpParams params = new BasicHttpParams();
		// With stale checking off, a pooled connection the server has closed shows up only when a
		// request on it fails.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// timeout is in seconds: 30 gives 30000 ms, and 0 means wait without limit. Values above
		// 2147483 overflow int.
		HttpConnectionParams.setConnectionTimeout(params, timeout * 1000); 
		HttpConnectionParams.setSoTimeout(params, timeout * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return params;
	}

	private static final class NameValuePairComparator implements Comparator<NameValuePair>
	{
		public int compare(NameValuePair x, NameValuePair y)
		{
			// Names are compared case-sensitively by char value, so "Tag" sorts before "date". A
			// null name throws NullPointerException.
			return x.getName().compareTo(y.getName());
		}
	}
}
