/*
 * Builds a void request for an earlier trade, identified by tradeno or reqno, with an optional
 * cancel_reason. It uses the same constructor seeding as the other builders, and build() returns
 * an MCVoidExecutor whose results arrive as TRANSTYPE_VOID.
 */
package com.evvinia.pay.build;

import android.text.TextUtils;

import com.evvinia.pay.executor.MCVoidExecutor;
import com.evvinia.pay.param.MultiChannel;
import com.evvinia.pay.sign.MCSign;
import com.evvinia.pay.utils.TimeUtils;

import java.util.TreeMap;

public class MCVoidBuild extends Build<MCVoidBuild> {

    public MCVoidBuild() {
        params = new TreeMap<>();

        params.put("sysid", MultiChannel.get().getSysId());
        params.put("storeid", MultiChannel.get().getStoreId());
        if (!TextUtils.isEmpty(MultiChannel.get().getOperator())) {
            params.put("operator", MultiChannel.get().getOperator());
        }

        params.put("trxtime", TimeUtils.NowFormat("yyyyMMddHHmmss"));
    }

    public MCVoidBuild setTradeNo(String tradeNo) {
        params.put("tradeno", tradeNo);
        return this;
    }

    public MCVoidBuild setReqNo(String reqNo) {
        params.put("reqno", reqNo);
        return this;
    }

    public MCVoidBuild setReason(String reason) {
        params.put("cancel_reason", reason);
        return this;
    }

    /**
     * The executor keeps this same map, so a setter called after build() changes what is posted
     * but not the signature already stored in it.
     */
    public MCVoidExecutor build() {
        String sign = MCSign.sign(params);
        params.put("sign", sign);

        return new MCVoidExecutor(url, params);
    }
}
