/*
 * Holds the context and listeners shared by the request managers. setHttpRequst copies the
 * listeners set at the moment it runs into the request, so setHttpRequestListeners must be called
 * before any send.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequest;

/**
 * Base of the request managers. A subclass builds an HttpRequest and hands it to setHttpRequst,
 * which tags it, gives it the stored listeners and sends it.
 */
public class BaseManager extends BaseClass {

    protected Context context;
    protected HttpRequest httpRequest;

    private HttpRequest.HttpRequestListeners mHttpRequestListeners;

    public BaseManager() {
        super();
    }

    public BaseManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * Only requests sent after this call get the new listeners; requests already sent were given
     * the old value.
     */
    public void setHttpRequestListeners(HttpRequest.HttpRequestListeners httpRequestListeners) {
        mHttpRequestListeners = httpRequestListeners;
    }

    /**
     * Sends request with tag; the listeners get the tag as the same String instance.
     */
    public void setHttpRequst(HttpRequest request, String tag) {
        request.setRequestTag(tag);
        request.setHttpRequestListeners(mHttpRequestListeners);
        request.sendRequest();
    }
}
