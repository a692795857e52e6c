package com.evvinia.pay;

import static com.evvinia.pay.TestProtocol.INSTANCE;
import static com.evvinia.pay.TestProtocol.fields;
import static com.evvinia.pay.TestProtocol.run;
import static com.evvinia.pay.TestProtocol.signed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvinia.pay.callback.MapCallback;
import com.evvinia.pay.sign.MCSign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * One test a job: what goes out through the protocol, and the callback the signed reply ends in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Before
    public void init() {
        PayUtils.mc().init("SYS", "STORE", "", "KEY");
    }

    /** The fields posted, less trxtime and sign, once those are checked. */
    private static Map<String, String> posted(String url) {
        Map<String, String> posted = INSTANCE.posted;
        assertEquals(url, INSTANCE.url);
        assertTrue(MCSign.checkSign(posted));
        assertTrue(posted.remove("trxtime").matches("\\d{14}"));
        posted.remove("sign");
        return posted;
    }

    @Test
    public void configureNeedsSysIdStoreIdAndKeyButNotOperator() {
        assertTrue(PayUtils.mc().avaliable());
        PayUtils.mc().init("SYS", "STORE", "OP", "");
        assertFalse(PayUtils.mc().avaliable());
    }

    @Test
    public void pay() {
        String out = run(PayUtils.mc().pay().setUrl("http://gw/pay").setReqNo("R1").setAmt("1.00")
                .setAuthCode("134").setVersion("v1").build(),
                signed("retcode", "0", "traderesult", "success", "tradeno", "T1", "reqno", "R1"));
        assertEquals(fields("sysid", "SYS", "storeid", "STORE", "reqno", "R1", "amt", "1.00",
                "authcode", "134", "version", "v1"), posted("http://gw/pay"));
        assertTrue(out, out.startsWith("success 1 {") && out.contains("tradeno=T1"));
    }

    @Test
    public void query() {
        String out = run(PayUtils.mc().query().setUrl("http://gw/query").setTradeNo("T1")
                .setOldTrans(MapCallback.TRANSTYPE_PAY).build(),
                signed("retcode", "0", "tradestatus", "pay_success", "tradeno", "T1"));
        assertEquals(fields("sysid", "SYS", "tradeno", "T1"), posted("http://gw/query"));
        assertTrue(out, out.startsWith("success 1 {") && out.contains("tradestatus=pay_success"));
    }

    @Test
    public void cancel() {
        PayUtils.mc().init("SYS", "STORE", "OP", "KEY");
        String out = run(PayUtils.mc().cancel().setUrl("http://gw/void").setTradeNo("T1")
                .setReason("wrong amount").build(),
                signed("retcode", "0", "traderesult", "success", "tradeno", "T1"));
        assertEquals(fields("sysid", "SYS", "storeid", "STORE", "operator", "OP", "tradeno", "T1",
                "cancel_reason", "wrong amount"), posted("http://gw/void"));
        assertTrue(out, out.startsWith("success 2 {") && out.contains("tradeno=T1"));
    }

    @Test
    public void refund() {
        String out = run(PayUtils.mc().refund().setUrl("http://gw/refund").setOldTradeNo("T1")
                .setRefundAmount("0.40").setOutRefundNo("F1").setRefundReason("returned").build(),
                signed("retcode", "0", "traderesult", "success", "out_refund_no", "F1"));
        assertEquals(fields("sysid", "SYS", "storeid", "STORE", "oldtradeno", "T1",
                "refund_amount", "0.40", "out_refund_no", "F1", "refund_reason", "returned"),
                posted("http://gw/refund"));
        assertTrue(out, out.startsWith("success 3 {") && out.contains("out_refund_no=F1"));
    }
}
