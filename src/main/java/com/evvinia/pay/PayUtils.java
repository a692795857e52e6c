/*
 * Static entry points: one replaces the HTTP transport used by HttpUtils, and the other returns
 * the shared MultiChannel settings that every builder reads in its constructor.
 */
package com.evvinia.pay;

import com.evvinia.pay.http.HttpUtils;
import com.evvinia.pay.http.protocol.HttpConnectProtocol;
import com.evvinia.pay.param.MultiChannel;

public class PayUtils {


    /**可选
     * 设置自己的http协议
     */
    public static void setHttpProtocol(HttpConnectProtocol protocol) {
        HttpUtils.setProtocol(protocol);
    }

    /**
     * 设置多渠道基本信息配置
     */
    public static MultiChannel mc() {
        return MultiChannel.get();
    }

}
