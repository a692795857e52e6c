/*
 * Base for executors: a subclass's executor(callback) stores the callback and starts the request,
 * and parseResponse later reports through it using transType.
 */
package com.evvinia.pay.executor;

import com.evvinia.pay.callback.Callback;

public abstract class BaseExecutor<T extends Callback> {

    protected int transType;
    protected T callback;

    public abstract void executor(T callback);

    protected abstract void parseResponse(String data);

}
