/*
 * Builds a refund request. The constructor seeds sysid, storeid, an optional operator and the
 * creation-time trxtime from MultiChannel, and setters add the refund fields. build() signs the
 * map and wraps it in an MCRefundExecutor, which reports results as TRANSTYPE_REFUND.
 */
package com.evvinia.pay.build;

import android.text.TextUtils;

import com.evvinia.pay.executor.MCRefundExecutor;
import com.evvinia.pay.param.MultiChannel;
import com.evvinia.pay.sign.MCSign;
import com.evvinia.pay.utils.TimeUtils;

import java.util.TreeMap;

public class MCRefundBuild extends Build<MCRefundBuild> {

    public MCRefundBuild() {
        params = new TreeMap<>();

        params.put("sysid", MultiChannel.get().getSysId());
        params.put("storeid", MultiChannel.get().getStoreId());
        if (!TextUtils.isEmpty(MultiChannel.get().getOperator())) {
            params.put("operator", MultiChannel.get().getOperator());
        }

        params.put("trxtime", TimeUtils.NowFormat("yyyyMMddHHmmss"));
    }


    public MCRefundBuild setRefundAmount(String amt) {
        params.put("refund_amount", amt);
        return this;
    }

    public MCRefundBuild setOutRefundNo(String refundNo) {
        params.put("out_refund_no", refundNo);
        return this;
    }

    public MCRefundBuild setOldTradeNo(String oldTradeNo) {
        params.put("oldtradeno", oldTradeNo);
        return this;
    }

    public MCRefundBuild setRefundReason(String refundReason) {
        params.put("refund_reason", refundReason);
        return this;
    }

    /**
     * The signature covers every key present at this point; "sign" itself is added afterwards, so
     * it is not part of what MCSign.sign receives.
     */
    public MCRefundExecutor build() {
        String sign = MCSign.sign(params);
        params.put("sign", sign);

        return new MCRefundExecutor(url, params);
    }
}
