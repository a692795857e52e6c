/*
 * Result listener for all four operations. success and unknown receive the transType, so one
 * listener can tell operations apart, while onFail gets only a message.
 */
package com.evvinia.pay.callback;

public abstract class Callback<T> {

    public static final int TRANSTYPE_PAY = 1;//支付交易码
    public static final int TRANSTYPE_VOID = 2;//撤销交易码
    public static final int TRANSTYPE_REFUND = 3;//退货交易码
    public static final int TRANSTYPE_QUERY = 4;//查询交易码


    public abstract void success(int transType, T result);

    public abstract void onFail(String message);

    /**
     * 交易结果未知的时候
     */
    public abstract void unknown(int transType, String message);


}
