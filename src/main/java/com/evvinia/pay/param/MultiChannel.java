/*
 * Holds process-wide settings (sysId, storeId, operator, key) in a lazily created singleton and
 * hands out a new builder for each pay, query, cancel or refund request. init stores the settings,
 * and avaliable reports whether the required ones are present.
 */
package com.evvinia.pay.param;

import com.evvinia.pay.build.MCPayBuild;
import com.evvinia.pay.build.MCQueryBuild;
import com.evvinia.pay.build.MCRefundBuild;
import com.evvinia.pay.build.MCVoidBuild;
import com.evvinia.pay.utils.StringUtils;

public class MultiChannel {

    private static MultiChannel instance;

    private String sysId, storeId;
    private String operator;      //操作员号
    private String key;

    private MultiChannel(){}

    /**
     * The second null check inside the lock keeps two racing threads from each creating an
     * instance. The settings stay null until init is called.
     */
    public static MultiChannel get(){
        if(instance == null){
            synchronized(MultiChannel.class){
                if(instance == null){
                    instance = new MultiChannel();
                }
            }
        }
        return instance;
    }

    public void init(String sysId, String storeId, String operator, String key) {
        this.sysId = sysId;
        this.storeId = storeId;
        this.operator = operator;
        this.key = key;
    }

    /**
     * operator is not checked: the result is true when sysId, storeId and key are all non-empty,
     * so init("a", "b", null, "k") gives true.
     */
    public boolean avaliable() {
        if (StringUtils.oneEmpty(sysId, storeId, key)) {
            return false;
        } else {
            return true;
        }
    }

    public MCPayBuild pay(){
        return new MCPayBuild();
    }

    public MCQueryBuild query(){
        return new MCQueryBuild();
    }

    public MCVoidBuild cancel() {
        return new MCVoidBuild();
    }

    public MCRefundBuild refund()  {
        return new MCRefundBuild();
    }

    public String getSysId() {
        return sysId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getOperator() {
        return operator;
    }

    public String getKey() {
        return key;
    }
}
