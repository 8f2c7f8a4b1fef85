/*
 * Result callback for SysavanHttp: the response on success, or the exception and HTTP status on
 * failure.
 */
package com.sysavan.http;

public interface IHttpListener {
    void onSuccess(Response response);

    /**
     * code: the HTTP status, or 0 when there is none.
     */
    void onFailure(Exception e, int code);
}
