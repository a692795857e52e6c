/*
 * Builds a signed query request holding sysid, trxtime and the caller's reqno or tradeno, then
 * passes it to an MCQueryExecutor together with oldTrans.
 */
package com.evvinia.pay.build;

import com.evvinia.pay.executor.MCQueryExecutor;
import com.evvinia.pay.param.MultiChannel;
import com.evvinia.pay.sign.MCSign;
import com.evvinia.pay.utils.TimeUtils;

import java.util.TreeMap;

public class MCQueryBuild extends Build<MCQueryBuild> {

    /**
     * Not sent to the server; it becomes the executor's transType and decides how the queried
     * status is read. If left unset it is 0, which matches neither pay nor void.
     */
    private int oldTrans;

    public MCQueryBuild() {
        params = new TreeMap<>();

        params.put("sysid", MultiChannel.get().getSysId());
        params.put("trxtime", TimeUtils.NowFormat("yyyyMMddHHmmss"));
    }

    public MCQueryBuild setReqNo(String reqNo) {
        params.put("reqno", reqNo);
        return this;
    }

    public MCQueryBuild setTradeNo(String tradeNo) {
        params.put("tradeno", tradeNo);
        return this;
    }

    public MCQueryBuild setOldTrans(int oldTrans) {
        this.oldTrans = oldTrans;
        return this;
    }

    public MCQueryExecutor build() {
        String sign = MCSign.sign(params);
        params.put("sign", sign);

        return new MCQueryExecutor(url, params, oldTrans);
    }

}
