package com.evvinia.pay;

import com.alibaba.fastjson.JSON;
import com.evvinia.pay.callback.MapCallback;
import com.evvinia.pay.executor.BaseExecutor;
import com.evvinia.pay.http.callback.HttpCallback;
import com.evvinia.pay.http.protocol.HttpConnectProtocol;
import com.evvinia.pay.sign.MCSign;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The HTTP protocol the tests hand in: it keeps what was posted and answers with reply, or fails
 * as the network would when reply is null. HttpUtils keeps the first proxy it builds, so all tests
 * share INSTANCE.
 */
public class TestProtocol implements HttpConnectProtocol {

    static final TestProtocol INSTANCE = new TestProtocol();

    String url;
    Map<String, String> posted;
    String reply;

    @Override
    public void post(String url, Map<String, String> params, HttpCallback callback) {
        this.url = url;
        this.posted = new TreeMap<>(params);
        if (reply == null) {
            callback.fail(new IOException("connection refused"));
        } else {
            callback.success(reply);
        }
    }

    @Override
    public void get(String url, Map<String, String> params, HttpCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void postString(String url, String param, HttpCallback callback) {
        throw new UnsupportedOperationException();
    }

    static TreeMap<String, String> fields(String... keyValues) {
        TreeMap<String, String> map = new TreeMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The fields as a JSON reply, signed with the configured key. */
    static String signed(String... keyValues) {
        TreeMap<String, String> map = fields(keyValues);
        map.put("sign", MCSign.sign(map));
        return JSON.toJSONString(map);
    }

    /** Runs the executor against reply and tells which callbacks came back, with what. */
    static String run(BaseExecutor<MapCallback> executor, String reply) {
        PayUtils.setHttpProtocol(INSTANCE);
        INSTANCE.reply = reply;
        final StringBuilder out = new StringBuilder();
        executor.executor(new MapCallback() {
            @Override
            public void success(int transType, Map<String, String> result) {
                out.append("success ").append(transType).append(' ').append(result);
            }

            @Override
            public void onFail(String message) {
                out.append("onFail ").append(message);
            }

            @Override
            public void unknown(int transType, String message) {
                out.append("unknown ").append(transType).append(' ').append(message);
            }
        });
        return out.toString();
    }
}
