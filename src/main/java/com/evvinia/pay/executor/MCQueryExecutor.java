/*
 * Posts a signed query and reads the returned trade status in light of the operation being
 * checked, which arrives as transType from the builder. Transport and parse failures become
 * unknown. A reply is flattened and signature-checked the same way as in the pay executor, after
 * which retcode and tradestatus choose the callback.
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

public class MCQueryExecutor extends BaseExecutor<MapCallback> {

    private String url;
    private Map<String, String> params;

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

    /**
     * oldTrans is taken as given, without validation; only TRANSTYPE_PAY and TRANSTYPE_VOID get
     * status-specific handling below.
     */
    public MCQueryExecutor(String url, Map<String, String> params, int oldTrans) {
        this.transType = oldTrans;
        this.url = url;
        this.params = params;
    }


    @Override
    public void executor(MapCallback callback) {
        this.callback = callback;
        HttpUtils.post(url, params, httpCallback);
    }

    @Override
    protected void parseResponse(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = (JSONObject) Objects.requireNonNull(JSON.parse(data));
        } catch (Exception e) {
            callback.unknown(transType, "报文解析异常");
            return;
        }

        // Nested objects are lifted one level into respMap, so a status returned inside an object
        // is still found by get("tradestatus").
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
        if ("1".equals(retCode)) {
            String retMsg = respMap.get("retmsg");
            callback.onFail(retMsg);
            return;
        }

        String tradeStatus = respMap.get("tradestatus");
        // Checking a pay: pay_success means the payment stands, while cancel_success or
        // refund_success mean it was reversed, so both are failures for the caller.
        if (transType == MapCallback.TRANSTYPE_PAY) {
            if ("pay_success".equals(tradeStatus)) {
                callback.success(transType, respMap);
                return;
            } else if ("cancel_success".equals(tradeStatus)) {
                callback.onFail("交易已撤销");
                return;
            } else if ("refund_success".equals(tradeStatus)) {
                callback.onFail("交易已退货");
                return;
            }
        }

        // Checking a void: the roles swap, so cancel_success is the success and a trade still at
        // pay_success means the void did not take effect.
        if (transType == MapCallback.TRANSTYPE_VOID) {
            if ("pay_success".equals(tradeStatus)) {
                callback.onFail("撤销失败");
                return;
            } else if ("cancel_success".equals(tradeStatus)) {
                // Uses the TRANSTYPE_VOID constant, which equals transType in this branch.
                callback.success(MapCallback.TRANSTYPE_VOID, respMap);
                return;
            } else if ("refund_success".equals(tradeStatus)) {
                callback.onFail("交易已退货");
                return;
            }
        }

        String msg = respMap.get("msg");
        // For transType 0 or any value other than pay or void, the branches above are skipped, so
        // pay_fail is the only status decided here. For example, transType 3 with pay_success goes
        // on to unknown.
        if ("pay_fail".equals(tradeStatus)) {
            callback.onFail(msg);
            return;
        }


        // Every status not matched above ends here with msg, which may be null.
        callback.unknown(transType, msg);
    }
}
