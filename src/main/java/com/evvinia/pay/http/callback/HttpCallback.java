/*
 * Callback for one HTTP request: success receives the response string, and fail receives the
 * exception.
 */
package com.evvinia.pay.http.callback;

public abstract class HttpCallback {
    public abstract void success(String response);
    public abstract void fail(Exception e);
}
