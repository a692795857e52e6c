package com.evvinia.pay.build;

import java.util.Map;

/**
 * Base of the request builders: params holds the fields to send, url where the executor sends them.
 */
public abstract class Build<T extends Build<T>> {

    protected Map<String, String> params;
    protected String url;

    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }
}
