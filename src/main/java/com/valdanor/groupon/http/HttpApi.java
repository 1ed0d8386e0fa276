package com.valdanor.groupon.http;

import com.valdanor.groupon.exception.GrouponCredentialsException;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.exception.GrouponParseException;
import com.valdanor.groupon.models.GrouponModel;
import com.valdanor.groupon.parsers.Parser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Contract for API calls; credential, parse and general API failures are declared as separate
 * checked exceptions, alongside IOException.
 */
public interface HttpApi {

    /**
     * Returns a String rather than a model, so no Parser is involved in this call.
     */
    String doHttpPost(String path, NameValuePair... params)
            throws GrouponCredentialsException, GrouponParseException,
            GrouponException, IOException;

    /**
     * Executes the request and hands the result to the parser argument.
     */
    <T extends GrouponModel> T doHttpRequest(HttpRequestBase request, Parser<T> parser)
            throws GrouponCredentialsException, GrouponParseException,
            GrouponException, IOException;

    HttpURLConnection createHttpURLConnectionPost(URL url, String content)
            throws IOException;

    /**
     * GET counterpart of createHttpPost; params are varargs, so a call with no pairs at all is
     * legal.
     */
    HttpGet createHttpGet(String apiName, NameValuePair... params);
    /**
     * Creates an HTTP POST request using the given parameters.
     *
     * @param apiName
     *            Name of the API to query.
     * @param params
     *            Key-value pairs to send along with the request.
     */
    HttpPost createHttpPost(String apiName, NameValuePair... params);
}
