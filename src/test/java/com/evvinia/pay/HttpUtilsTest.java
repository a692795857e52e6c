package com.evvinia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.evvinia.pay.http.HttpUtils;
import com.evvinia.pay.http.callback.HttpCallback;
import com.evvinia.pay.http.protocol.HttpConnectProtocol;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs outside Robolectric, so HttpUtils here is loaded afresh, before any protocol is set.
 */
public class HttpUtilsTest {

    @Test
    public void requestsGoThroughTheProtocolOnceOneIsSet() {
        Map<String, String> params = new TreeMap<>();
        assertThrows(NullPointerException.class, () -> HttpUtils.post("http://gw/pay", params, null));

        final List<String> calls = new ArrayList<>();
        PayUtils.setHttpProtocol(new HttpConnectProtocol() {
            @Override
            public void post(String url, Map<String, String> params, HttpCallback callback) {
                calls.add("post " + url);
            }

            @Override
            public void get(String url, Map<String, String> params, HttpCallback callback) {
                calls.add("get " + url);
            }

            @Override
            public void postString(String url, String param, HttpCallback callback) {
                calls.add("postString " + url + " " + param);
            }
        });
        HttpUtils.post("http://gw/pay", params, null);
        HttpUtils.get("http://gw/query", params, null);
        HttpUtils.postString("http://gw/raw", "body", null);
        assertEquals(Arrays.asList("post http://gw/pay", "get http://gw/query",
                "postString http://gw/raw body"), calls);
    }
}
