/*
 * Builds the parameter map for a pay request and hands it, signed, to an MCPayExecutor. The
 * constructor seeds fixed fields from the shared MultiChannel settings and a timestamp, and
 * chained setters add per-trade fields. build() then signs whatever the map holds at that moment
 * and adds the result under "sign", so setters called after build() are not covered by the
 * signature.
 */
package com.evvinia.pay.build;

import android.text.TextUtils;

import com.evvinia.pay.exception.IllegalValueException;
import com.evvinia.pay.executor.MCPayExecutor;
import com.evvinia.pay.param.MultiChannel;
import com.evvinia.pay.sign.MCSign;
import com.evvinia.pay.utils.TimeUtils;

import java.util.TreeMap;

public class MCPayBuild extends Build<MCPayBuild> {

    public MCPayBuild() {
        // A TreeMap keeps keys in sorted order, and MCSign.sign receives them in that order.
        params = new TreeMap<>();

        params.put("sysid", MultiChannel.get().getSysId());
        params.put("storeid", MultiChannel.get().getStoreId());
        // A null or empty operator is left out of the map rather than sent as an empty value.
        if (!TextUtils.isEmpty(MultiChannel.get().getOperator())) {
            params.put("operator", MultiChannel.get().getOperator());
        }

        // trxtime is fixed once, when the builder is created, not when the request is sent.
        params.put("trxtime", TimeUtils.NowFormat("yyyyMMddHHmmss"));
    }

    public MCPayBuild setVersion(String version) {
        // Anything other than exactly "v1" or "v2", including null, throws before the map is
        // touched.
        if (!"v1".equals(version) && !"v2".equals(version)) {
            throw new IllegalValueException("version格式不正确");
        }
        params.put("version", version);
        return this;
    }

    public MCPayBuild setReqNo(String reqno) {
        params.put("reqno", reqno);
        return this;
    }

    public MCPayBuild setAmt(String amt) {
        params.put("amt", amt);
        return this;
    }

    public MCPayBuild setDeviceId(String deviceId) {
        params.put("deviceid", deviceId);
        return this;
    }

    public MCPayBuild setSubject(String subject) {
        params.put("subject", subject);
        return this;
    }

    public MCPayBuild setBody(String body) {
        params.put("body", body);
        return this;
    }

    public MCPayBuild setAuthCode(String authCode) {
        params.put("authcode", authCode);
        return this;
    }

    public MCPayBuild setNotifyUrl(String notifyUrl) {
        params.put("notify_url", notifyUrl);
        return this;
    }

    public MCPayBuild setRemark(String remark) {
        params.put("remark", remark);
        return this;
    }

    public MCPayExecutor build() {
        String sign = MCSign.sign(params);
        params.put("sign", sign);

        return new MCPayExecutor(url, params);
    }


}
