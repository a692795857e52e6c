package com.evvinia.pay.http.protocol;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards each call on the proxy that HttpUtils builds to the protocol the caller set.
 */
public class HttpAgentInvocationHandler implements InvocationHandler {

    private HttpConnectProtocol protocol;

    public HttpAgentInvocationHandler(HttpConnectProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(protocol, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
