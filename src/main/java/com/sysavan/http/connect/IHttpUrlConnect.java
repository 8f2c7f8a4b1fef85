/*
 * Runs a non-download request on the calling thread. SysavanHttp calls create(...).connect() from
 * a pool thread, so the blocking happens off the caller.
 */
package com.sysavan.http.connect;

import com.sysavan.http.IHttpListener;
import com.sysavan.http.Request;

public interface IHttpUrlConnect {

    /**
     * Runs the request (blocking) and reports to the listener.
     */
    void connect();

    /**
     * The string connect, made here because its constructor is package-private.
     */
    static IHttpUrlConnect create(Request request, IHttpListener listener) {
        return new StringHttpUrlConnect(request, listener);
    }
}
