/*
 * Sends HTTP requests through a pluggable HttpConnectProtocol. setProtocol registers an
 * implementation, and the first request wraps it in a dynamic proxy with an
 * HttpAgentInvocationHandler, which is cached for every later call. setProtocol must therefore run
 * before any request.
 */
package com.evvinia.pay.http;

import com.evvinia.pay.http.callback.HttpCallback;
import com.evvinia.pay.http.protocol.HttpAgentInvocationHandler;
import com.evvinia.pay.http.protocol.HttpConnectProtocol;

import java.lang.reflect.Proxy;
import java.util.Map;

public class HttpUtils {

    /**
     * Once httpConnectProtocol is built, later setProtocol calls no longer change where requests
     * go.
     */
    private static HttpConnectProtocol protocol, httpConnectProtocol;

    private HttpUtils () {
        throw new RuntimeException();
    }

    public static void setProtocol(HttpConnectProtocol protocol) {
        HttpUtils.protocol = protocol;
    }

    public static void post(String url, Map<String, String> params, HttpCallback callback){
        if (httpConnectProtocol == null) {
            init();
        }
        httpConnectProtocol.post(url, params, callback);
    }

    public static void postString(String url, String req, HttpCallback callback){
        if (httpConnectProtocol == null) {
            init();
        }
        httpConnectProtocol.postString(url, req, callback);
    }

    public static void get(String url, Map<String, String> params, HttpCallback callback){
        if (httpConnectProtocol == null) {
            init();
        }
        httpConnectProtocol.get(url, params, callback);
    }

    // Wraps the configured protocol in a dynamic proxy
    private static void init() {
        // Without a registered protocol, the first request fails here with a NullPointerException.
        if (protocol == null) {
            throw new NullPointerException("未设置HTTP通讯协议");
        }
        ClassLoader classLoader = protocol.getClass().getClassLoader();
        // Only the interfaces the protocol's class declares directly are proxied. That class
        // itself must implement HttpConnectProtocol, or the cast below throws ClassCastException.
        Class<?>[] interfaces = protocol.getClass().getInterfaces();
        HttpAgentInvocationHandler handler = new HttpAgentInvocationHandler(protocol);
        httpConnectProtocol = (HttpConnectProtocol) Proxy.newProxyInstance(classLoader, interfaces, handler);
    }

}
