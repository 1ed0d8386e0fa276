/*
 * Builds GET, form POST and raw POST requests that carry mClientVersion as User-Agent, and runs
 * them on the DefaultHttpClient given at construction. doHttpRequest and doHttpPost both go
 * through executeHttpRequest, which returns the body only for status 200 and throws otherwise.
 * doHttpRequest then passes that text with a Parser to JSONUtils, while doHttpPost returns it as
 * is. createHttpURLConnectionPost skips the shared client and sends its body before returning.
 * createHttpClient builds a pooled client without redirects and with the same 60-second limits.
 */
package com.valdanor.groupon.http;

import com.valdanor.groupon.exception.GrouponCredentialsException;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.exception.GrouponParseException;
import com.valdanor.groupon.models.GrouponModel;
import com.valdanor.groupon.parsers.Parser;
import com.valdanor.groupon.utils.JSONUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Builds requests carrying the client version as User-Agent and runs them on the shared client.
 */
abstract public class AbstractHttpApi implements HttpApi {

    /**
     * Only requests built by the create methods get this header; one built elsewhere and passed to
     * doHttpRequest carries none.
     */
    private static final String CLIENT_VERSION_HEADER = "User-Agent";
    /**
     * In seconds; each use multiplies by 1000 for the millisecond APIs, giving 60000 ms to connect
     * and to read.
     */
    private static final int TIMEOUT = 60;

    private final DefaultHttpClient mHttpClient;
    private final String mClientVersion;

    public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
        mClientVersion = clientVersion;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public <T extends GrouponModel> T doHttpRequest(HttpRequestBase httpRequest, Parser<T> parser)
            throws GrouponCredentialsException, GrouponParseException, GrouponException,
            IOException {
        // The cast is unchecked, so under erasure a parser yielding another model type fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) JSONUtils.consume(parser, executeHttpRequest(httpRequest));
    }

    /** {@inheritDoc} */
    public String doHttpPost(String url, NameValuePair... nameValuePairs)
            throws GrouponCredentialsException, GrouponParseException, GrouponException,
            IOException {
        return executeHttpRequest(createHttpPost(url, nameValuePairs));
    }

    /**
     * Returns the body of a 200 reply; 401 and any other status throw.
     */
    private String executeHttpRequest(HttpRequestBase httpRequest)
            throws GrouponCredentialsException, GrouponException, IOException {
        HttpResponse response = mHttpClient.execute(httpRequest);
        int statusCode = response.getStatusLine().getStatusCode();
        // Any status but 200 and 401 reaches the default branch and throws GrouponException. That
        // includes a 302 when the client, like one from createHttpClient, does not follow
        // redirects.
        switch (statusCode) {
            case 200:
                // Reading the whole entity frees the pooled connection; UTF-8 applies only when
                // the response names no charset.
                return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
            case 401:
                // Consuming the unread body before throwing returns the connection to the pool;
                // otherwise it stays leased and later requests can wait for it.
                EntityUtils.consume(response.getEntity());
                throw new GrouponCredentialsException(response.getStatusLine().toString());
            default:
                EntityUtils.consume(response.getEntity());
                throw new GrouponException("Error connecting to server: "
                        + response.getStatusLine().toString());
        }
    }

    /** {@inheritDoc} */
    public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
        String query = URLEncodedUtils.format(Arrays.asList(nameValuePairs), Consts.UTF_8);
        // '?' is always added, so url must hold no query yet, and no pairs leave a bare trailing
        // '?'. Pairs a=1 and b="x y" give url?a=1&b=x+y.
        HttpGet httpGet = new HttpGet(url + "?" + query);
        httpGet.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
        return httpGet;
    }

    /** {@inheritDoc} */
    public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
        httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(nameValuePairs), Consts.UTF_8));
        return httpPost;
    }

    /** {@inheritDoc} */
    public HttpURLConnection createHttpURLConnectionPost(URL url, String content)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(TIMEOUT * 1000);
        conn.setReadTimeout(TIMEOUT * 1000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty(CLIENT_VERSION_HEADER, mClientVersion);
        // The settings above must precede getOutputStream, which connects; changing the method or
        // a header afterwards throws IllegalStateException. The caller owns the connection and
        // reads the reply from it.
        OutputStream out = conn.getOutputStream();
        out.write(content.getBytes("UTF-8"));
        out.close();
        return conn;
    }

    /**
     * Client for http on 80 and https on 443, safe to share between threads; redirects are not
     * followed.
     */
    public static final DefaultHttpClient createHttpClient() {
        final SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        final HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT * 1000);
        HttpClientParams.setRedirecting(httpParams, false);

        // The thread-safe manager pools connections so one client can serve concurrent requests,
        // each of which must release its connection by reading or consuming the entity.
        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
        return new DefaultHttpClient(ccm, httpParams);
    }
}
