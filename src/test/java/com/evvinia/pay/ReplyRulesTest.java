package com.evvinia.pay;

import static com.evvinia.pay.TestProtocol.fields;
import static com.evvinia.pay.TestProtocol.run;
import static com.evvinia.pay.TestProtocol.signed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvinia.pay.callback.MapCallback;
import com.evvinia.pay.exception.IllegalValueException;
import com.evvinia.pay.executor.BaseExecutor;
import com.evvinia.pay.sign.MCSign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * The rules each executor applies to a reply, and the request rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyRulesTest {

    /** The transType that pay, void, refund and a query of a payment report. */
    private static final int[] TYPES = {MapCallback.TRANSTYPE_PAY, MapCallback.TRANSTYPE_VOID,
            MapCallback.TRANSTYPE_REFUND, MapCallback.TRANSTYPE_PAY};

    private List<BaseExecutor<MapCallback>> executors;

    @Before
    public void init() {
        PayUtils.mc().init("SYS", "STORE", "", "KEY");
        executors = Arrays.asList(PayUtils.mc().pay().build(), PayUtils.mc().cancel().build(),
                PayUtils.mc().refund().build(),
                PayUtils.mc().query().setOldTrans(MapCallback.TRANSTYPE_PAY).build());
    }

    @Test
    public void requestRules() {
        assertThrows(IllegalValueException.class, () -> PayUtils.mc().pay().setVersion("v3"));
        // a=1&c=3&key=KEY: sorted, "sign" and empty values left out
        assertEquals("F485147F6AE74131A889CB5C78B09958",
                MCSign.sign(fields("c", "3", "a", "1", "b", "", "sign", "X")));
    }

    @Test
    public void replyIsCheckedBeforeItIsRead() {
        String ok = signed("retcode", "0", "traderesult", "success", "tradestatus", "pay_success");
        for (int i = 0; i < TYPES.length; i++) {
            BaseExecutor<MapCallback> executor = executors.get(i);
            assertEquals("onFail 验证签名失败", run(executor, ok.replace("\"0\"", "\"2\"")));
            assertEquals("onFail bad sysid", run(executor, signed("retcode", "1", "retmsg", "bad sysid",
                    "traderesult", "success", "tradestatus", "pay_success")));
            assertEquals("unknown " + TYPES[i] + " 报文解析异常", run(executor, "<html>"));
            assertEquals("unknown " + TYPES[i] + " 报文解析异常", run(executor, ""));
            assertEquals("unknown " + TYPES[i] + " 网络通讯异常", run(executor, null));
        }
    }

    @Test
    public void nestedAndNumericReplyIsMerged() {
        JSONObject reply = JSON.parseObject(signed("retcode", "0", "traderesult", "success",
                "tradestatus", "pay_success", "tradeno", "T9", "amt", "10.00", "fee", "1"));
        JSONObject data = new JSONObject();
        for (String key : new String[]{"traderesult", "tradestatus", "tradeno"}) {
            data.put(key, reply.remove(key));
        }
        reply.put("data", data);
        // numbers as JSON numbers, at the top and nested
        reply.put("amt", new BigDecimal("10.00"));
        data.put("fee", 1);
        for (int i = 0; i < TYPES.length; i++) {
            String out = run(executors.get(i), reply.toJSONString());
            assertTrue(out, out.startsWith("success " + TYPES[i]) && out.contains("tradeno=T9")
                    && out.contains("amt=10.00"));
        }
    }

    @Test
    public void tradeResultOtherThanSuccess() {
        for (int i = 0; i < 3; i++) {
            assertEquals("onFail declined", run(executors.get(i),
                    signed("retcode", "0", "traderesult", "fail", "msg", "declined")));
            assertEquals("unknown " + TYPES[i] + " waiting", run(executors.get(i),
                    signed("retcode", "0", "traderesult", "paying", "msg", "waiting")));
        }
    }

    @Test
    public void queryJudgesTradeStatusByOriginalType() {
        String[][] cases = {
                {"1", "pay_success", "success 1 "}, {"1", "cancel_success", "onFail 交易已撤销"},
                {"1", "refund_success", "onFail 交易已退货"}, {"2", "pay_success", "onFail 撤销失败"},
                {"2", "cancel_success", "success 2 "}, {"2", "refund_success", "onFail 交易已退货"},
                {"1", "pay_fail", "onFail closed"}, {"3", "refund_success", "unknown 3 closed"}};
        for (String[] c : cases) {
            String out = run(PayUtils.mc().query().setTradeNo("T1").setOldTrans(Integer.parseInt(c[0]))
                    .build(), signed("retcode", "0", "tradestatus", c[1], "msg", "closed"));
            assertTrue(c[0] + " " + c[1] + ": " + out, out.startsWith(c[2]));
        }
    }
}
