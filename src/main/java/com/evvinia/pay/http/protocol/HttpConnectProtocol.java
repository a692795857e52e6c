/*
 * Contract that a transport implements for HttpUtils: map parameters for post and get, and one
 * string for postString, with results reported through HttpCallback.
 */
package com.evvinia.pay.http.protocol;

import com.evvinia.pay.http.callback.HttpCallback;

import java.util.Map;

public interface HttpConnectProtocol {

    void post(String url, Map<String, String> params, HttpCallback callback);
    void get(String url, Map<String, String> params, HttpCallback callback);
    void postString(String url, String param, HttpCallback callback);

}
