/*
 * Posts a signed pay request and turns the reply into a callback call. executor() stores the
 * callback and posts through HttpUtils, and a transport failure is reported as unknown. A reply
 * goes to parseResponse, which parses the JSON, flattens it into a string map and checks its
 * signature. It then picks success, failure or unknown from retcode and traderesult, and each
 * branch ends in one callback call.
 */
package com.evvinia.pay.executor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.evvinia.pay.callback.MapCallback;
import com.evvinia.pay.http.HttpUtils;
import com.evvinia.pay.http.callback.HttpCallback;
import com.evvinia.pay.sign.MCSign;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class MCPayExecutor extends BaseExecutor<MapCallback> {

    private String url;
    private Map<String, String> params;

    /**
     * Shared by every post from this instance; it reads callback and transType at the moment the
     * reply arrives.
     */
    private HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void success(String response) {
            parseResponse(response);
        }

        @Override
        public void fail(Exception e) {
            callback.unknown(transType, "网络通讯异常");
        }
    };

    public MCPayExecutor(String url, Map<String, String> params) {
        this.transType = MapCallback.TRANSTYPE_PAY;
        this.url = url;
        this.params = params;
    }


    @Override
    public void executor(MapCallback callback) {
        // Stored before posting, so the handler already has a target even if HttpUtils answers on
        // the calling thread.
        this.callback = callback;
        HttpUtils.post(url, params, httpCallback);
    }

    @Override
    protected void parseResponse(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = (JSONObject) Objects.requireNonNull(JSON.parse(data));
        } catch (Exception e) {
            // An unparsable or empty reply is also reported as unknown, since the trade state
            // can't be read.
            callback.unknown(transType, "报文解析异常");
            return;
        }

        // Flattening example: {"retcode":"0","data":{"traderesult":"success","n":5}} becomes
        // {n="5", retcode="0", traderesult="success"}. Nested and top-level keys share one
        // namespace, so whichever is put last wins.
        TreeMap<String, String> respMap = new TreeMap<>();
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            try {
                respMap.put(entry.getKey(), (String) entry.getValue());
            } catch (ClassCastException e) {
                if (!(entry.getValue() instanceof Map)) {
                    // A number, boolean or array is kept as its JSON text.
                    respMap.put(entry.getKey(), TypeUtils.castToString(entry.getValue()));
                    continue;
                }
                // Only one level is flattened; anything deeper is turned into text by
                // castToString.
                Map<String, Object> object = (Map<String, Object>) entry.getValue();
                for (Map.Entry<String, Object> nestedEntry : object.entrySet()) {
                    respMap.put(nestedEntry.getKey(), TypeUtils.castToString(nestedEntry.getValue()));
                }
            }

        }

        if (!MCSign.checkSign(respMap)) {
            callback.onFail("验证签名失败");
            return;
        }

        String retCode = respMap.get("retcode");
        // "1" is the only retcode treated as a request error; any other or missing retcode falls
        // through to traderesult.
        if ("1".equals(retCode)) {
            String retMsg = respMap.get("retmsg");
            callback.onFail(retMsg);
            return;
        }

        String tradeResult = respMap.get("traderesult");
        if ("success".equals(tradeResult)) {
            callback.success(transType, respMap);
            return;
        }

        String msg = respMap.get("msg");
        if ("fail".equals(tradeResult)) {
            callback.onFail(msg);
            return;
        }


        // Any traderesult other than "success" or "fail", including a missing one, is unknown and
        // carries msg, which may be null.
        callback.unknown(transType, msg);
    }
}
