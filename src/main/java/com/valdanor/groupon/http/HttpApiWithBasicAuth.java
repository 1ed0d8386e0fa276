package com.valdanor.groupon.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HttpApi that GrouponHttpApi uses; all behaviour comes from AbstractHttpApi.
 */
public class HttpApiWithBasicAuth extends AbstractHttpApi {

    public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }
}
